/*
 * Builds action-bar text and image views, posts notifications that play a ringtone, converts
 * between dp and px, reads screen size and points a MediaPlayer at a fixed ringtone file. Every
 * method is static and works only from the Context passed in, and the class keeps no state between
 * calls.
 */
package com.evsavo.project.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RingInfo;

import java.io.IOException;
import java.util.Random;

public class ViewUtils {

	public static final float TEXT_SIZE_25 = 25f;
	public static final float TEXT_SIZE_23 = 23f;
	public static final float TEXT_SIZE_20 = 20f;
	public static final float TEXT_SIZE_18 = 18f;

	/**
	 * 获取以20SP为大小的ActionBar两边文本控件
	 */
	public static TextView getActionBarBothSidesTextView(Context context, int stringId) {
		// Side and middle text views share center gravity and the action-bar text colour; the
		// middle ones are larger and fake-bold.
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_20);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(context.getResources().getColor(R.color.color_actionbar_text));
		textView.setText(stringId);
		return textView;
	}

	/**
	 * 获取以23SP为大小的ActionBar中间粗体文本控件
	 */
	public static TextView getActionBarMiddleTextView(Context context, int stringId) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_23);
		textView.setGravity(Gravity.CENTER);
		// Fake bold thickens glyphs through the paint, so no bold typeface is needed.
		textView.getPaint().setFakeBoldText(true);

		textView.setTextColor(context.getResources().getColor(R.color.color_actionbar_text));
		textView.setText(stringId);
		return textView;
	}

	/**
	 * 获取以23SP为大小的ActionBar中间粗体文本控件
	 */
	public static TextView getActionBarMiddleTextView(Context context, String title) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_23);
		textView.setGravity(Gravity.CENTER);
		textView.getPaint().setFakeBoldText(true);

		textView.setTextColor(context.getResources().getColor(R.color.color_actionbar_text));
		textView.setText(title);
		return textView;
	}

	/**
	 * 获取ActionBar中间图片控件
	 */
	public static ImageView getActionBarMiddleImageView(Context context, int drawableId) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setImageResource(drawableId);
		return imageView;
	}

	/**
	 * Posts a notification under a random id from 0 to 99 and returns that id so the caller can
	 * update or cancel it. If two calls draw the same id, the later notification replaces the
	 * earlier one.
	 */
	@SuppressLint("NewApi")
	public static int showNotification(Context context, String title, String text, String tickert, PendingIntent intent) {
		String filePath = "";
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Random random = new Random();
		int id = random.nextInt(100);
		@SuppressWarnings("deprecation")
		Notification notification = new Builder(context).setContentTitle(title).setContentText(text).build();

		// Icon and ticker are set on the public fields of the already built Notification.
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = tickert;

		// The sound comes from the RingInfo held by RunningPool when there is one; otherwise it
		// comes from the internal audio rows marked as ringtones, taking the lowest _id first.
		RingInfo ringInfo = RunningPool.getInstance().getRingInfo(context);
		if (ringInfo == null) {
			// The selection keeps rows whose is_ringtone is not 0, and only the file path column
			// is read.
			Cursor cursor = context.getContentResolver().query(Media.INTERNAL_CONTENT_URI, new String[] { Audio.Media.DATA },
					"is_ringtone != ?", new String[] { "0" }, "_id asc");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(0);
					Log.d("bbq", "data:" + filePath);
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		} else {
			filePath = ringInfo.getData();
		}
		notification.sound = Uri.parse(filePath);
		notificationManager.notify(id, notification);
		return id;
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 15 px at density 2.0 gives 7.5 + 0.5 =
		// 8 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding: 10 dp at density 1.5 gives 15.0 + 0.5, truncated to 15 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Points play at a fixed system ringtone file and registers a listener that starts playback
	 * once the player reports prepared, so the caller must prepare it. Nothing happens when play
	 * is null, and setDataSource failures are thrown to the caller.
	 */
	public static void startRing(Context context, final MediaPlayer play) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		String filePath = "";
		if (play != null) {
			// reset returns the player to its idle state, which setDataSource requires.
			play.reset();
			filePath = "file:///system/media/audio/ringtones/Ethereal.ogg";

			play.setDataSource(filePath);
			play.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					// Starts the captured play, which is the same player that is passed in as
					// player.
					play.start();
				}
			});
		}
	}
}
