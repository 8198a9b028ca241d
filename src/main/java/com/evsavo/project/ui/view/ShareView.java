/*
 * A sliding share panel. startShare shows an image and slides in a bottom bar of targets. Picking
 * Facebook or Twitter swaps that bar for the top text-input area and tells the host, which later
 * calls share() to post the text and image through ShareSDK. Picking email saves the image to a
 * temp file and starts a send intent at once. The action field carries the chosen target from the
 * click handler to share(), and both share paths write the same temp file.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.evsavo.project.R;
import com.evsavo.project.utils.bitmap.BitmapUtils;

import java.io.File;
import java.util.HashMap;

public class ShareView extends LinearLayout {

	private LinearLayout layoutTop;
	private LinearLayout layoutBottom;
	private Button window_cencel;
	private EditText share_input;
	private ImageView share_img;
	private LinearLayout layout_share_facebook;
	private LinearLayout layout_share_twitter;
	private LinearLayout layout_share_email;
	private Context context;
	private Bitmap bitmap;
	/**
	 * Told when Facebook or Twitter is picked, and later of the post's outcome; it may stay null
	 * because every call to it is guarded.
	 */
	private OnChooseShareTypedListener onChooseShareTypedListener;
	/**
	 * Facebook and Twitter only record the target and reveal the input area, leaving the post to a
	 * later share(). Email records its target but mails the image at once, with no text.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == layout_share_facebook) {
				action = 0;
				hideBottomLayout();
				if (onChooseShareTypedListener != null) {
					onChooseShareTypedListener.onChooseShareTyped();
				}
			} else if (v == layout_share_twitter) {
				action = 1;
				hideBottomLayout();
				if (onChooseShareTypedListener != null) {
					onChooseShareTypedListener.onChooseShareTyped();
				}
			} else if (v == layout_share_email) {
				action = 2;
				dismissBottom();
				sendEmail();
			} else if (v == window_cencel) {
				hideView();
			}
		}
	};
	/**
	 * A fixed file under external storage receives the bitmap for both email and posts, and every
	 * save overwrites it.
	 */
	private String tempFileName = Environment.getExternalStorageDirectory()
			+ File.separator + "bbq" + File.separator + "share_temp.png";
	/**
	 * The chosen target: -1 none yet, 0 Facebook, 1 Twitter, 2 email. It is not reset after a
	 * share.
	 */
	private int action = -1;

	public void setOnChooseShareTypedListener(OnChooseShareTypedListener onChooseShareTypedListener){
		this.onChooseShareTypedListener = onChooseShareTypedListener;
	}
	
	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShareView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Every constructor ends here. ShareSDK is initialised before share() looks up any platform,
	 * and both halves of the inflated layout stay hidden until startShare.
	 */
	private void init(Context context) {
		this.context = context;
		ShareSDK.initSDK(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View layout = mInflater.inflate(R.layout.popwindow_share, this);
		layoutTop = (LinearLayout) layout.findViewById(R.id.layout_top);
		layoutBottom = (LinearLayout) layout.findViewById(R.id.layout_share_bottom);
		window_cencel = (Button) layout.findViewById(R.id.window_cencel);
		share_input = (EditText) layout.findViewById(R.id.share_input);
		share_img = (ImageView) layout.findViewById(R.id.share_img);
		layout_share_facebook = (LinearLayout) layout
				.findViewById(R.id.layout_share_facebook);
		layout_share_twitter = (LinearLayout) layout
				.findViewById(R.id.layout_share_twitter);
		layout_share_email = (LinearLayout) layout
				.findViewById(R.id.layout_share_email);
		layoutTop.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
		layout_share_facebook.setOnClickListener(listener);
		layout_share_twitter.setOnClickListener(listener);
		layout_share_email.setOnClickListener(listener);
		window_cencel.setOnClickListener(listener);
	}

	/**
	 * A null bitmap is still stored, but the image view keeps whatever it showed before.
	 */
	public void startShare(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (this.bitmap != null) {
			share_img.setImageBitmap(this.bitmap);
		}
		this.setVisibility(View.VISIBLE);
		showBottomLayout();

	}

	private void sendEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The old file is removed first, so the exists() check below reflects only this save.
		File tempFile = new File(tempFileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		boolean saveImage = BitmapUtils.saveImage(bitmap, tempFileName);

		// If the save fails, no intent is sent and nothing is reported.
		if (tempFile != null && tempFile.exists() && saveImage) {
			intent.setType("plain/text");
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(intent);
		}
	}

	/**
	 * Hides the whole panel at once, without the slide-out that the cancel button uses.
	 */
	public void cancel() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Returns false, without any callback, when the text is empty, no target is chosen or the
	 * image cannot be saved.
	 */
	public boolean share() {
		// Only the typed text and the target are checked here; the image comes from the last
		// startShare.
		final String content = share_input.getText().toString();
		if (!TextUtils.isEmpty(content) && action != -1) {

			boolean saveImage = BitmapUtils.saveImage(bitmap, tempFileName);
			if (!saveImage)
				return false;
			// Maps each ShareSDK outcome to the host: error to onFail, completion to onSuccess,
			// cancel to onCancel. Inside this listener, action names the callback parameter, not
			// the field.
			PlatformActionListener pl = new PlatformActionListener() {
				public void onError(Platform platform, int action,
						Throwable arg2) {
					Log.i("Share", "onError " + arg2);
					if(onChooseShareTypedListener != null){
						onChooseShareTypedListener.onFail();
					}
				}

				public void onComplete(Platform platform, int action,
						HashMap<String, Object> arg2) {
					Log.i("Share", "onComplete");
					if(onChooseShareTypedListener != null){
						onChooseShareTypedListener.onSuccess();
					}
				}

				public void onCancel(Platform platform, int action) {
					Log.i("Share", "onCancel");
					if(onChooseShareTypedListener != null){
						onChooseShareTypedListener.onCancel();
					}
				}
			};

			Platform.ShareParams sp = null;
			Platform plat = null;
			// Only Facebook and Twitter build parameters here, each with the typed text plus the
			// saved image path.
			switch (action) {
			case 0:
				sp = new Facebook.ShareParams();
				plat = ShareSDK.getPlatform(Facebook.NAME);
				sp.setText(content);
				break;
			case 1:
				sp = new Twitter.ShareParams();
				plat = ShareSDK.getPlatform(Twitter.NAME);
				sp.setText(content);
				break;
			}
			sp.setImagePath(tempFileName);
			plat.setPlatformActionListener(pl);
			plat.share(sp);
			// True means the request was handed to the platform; its outcome arrives later through
			// pl.
			return true;
		}
		return false;
	}

	/**
	 * Hides the input area and slides in the target bar; the animation listener does nothing.
	 */
	private void showBottomLayout() {
		layoutBottom.setVisibility(View.VISIBLE);
		layoutTop.setVisibility(View.GONE);
		Animation loadAnimation = AnimationUtils.loadAnimation(context,
				R.anim.bottom_in);
		loadAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		layoutBottom.startAnimation(loadAnimation);
	}

	/**
	 * The input area appears at once while the bar slides away.
	 */
	private void hideBottomLayout() {
		layoutTop.setVisibility(View.VISIBLE);
		dismissBottom();
	}

	/**
	 * GONE is applied when the animation ends, so the bar stays visible while it slides out.
	 */
	private void dismissBottom() {
		Animation loadAnimation = AnimationUtils.loadAnimation(context,
				R.anim.bottom_out);
		loadAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layoutBottom.setVisibility(View.GONE);
			}
		});
		layoutBottom.startAnimation(loadAnimation);
	}
	
	/**
	 * Uses the same slide-out as dismissBottom but hides the whole panel at the end. The bar's own
	 * visibility is left unchanged, and startShare sets it visible again.
	 */
	private void hideView(){
		Animation loadAnimation = AnimationUtils.loadAnimation(context,
				R.anim.bottom_out);
		loadAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});
		layoutBottom.startAnimation(loadAnimation);
	}
	
	public interface OnChooseShareTypedListener{
		void onChooseShareTyped();
		void onSuccess();
		void onFail();
		void onCancel();
	}
}
