/*
 * Drives MainActivity under Robolectric through taking a photo and then sharing it. openCamera
 * builds the activity, opens the photo entry from the side menu and fires surfaceCreated on the
 * fake preview holder by hand, then picks up the camera that ShadowPictureCamera last recorded.
 * shoot presses the shutter and polls until both the share view and its bottom bar are visible.
 * The activity, holder and camera fields are shared, so every test that touches them calls
 * openCamera first or builds its own activity. The later tests check the rules the photo flow
 * relies on: address lookup, picture size choice, composing the share image, and bitmap helpers.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.evsavo.project.host.ShadowPictureCamera;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.view.PhotoView;
import com.evsavo.project.utils.ALocationManager;
import com.evsavo.project.utils.LocationResultEntry;
import com.evsavo.project.utils.OnLocationListener;
import com.evsavo.project.utils.ViewUtils;
import com.evsavo.project.utils.bitmap.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.Platform;

/** 拍照、定位、分享，以及拍照依靠的规则 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareTest {
	/**
	 * Robolectric's application for the current test, used for system services, the files
	 * directory and checks on started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;
	/**
	 * Fake surface holder of the preview SurfaceView, set by openCamera and later used to emit
	 * surfaceChanged.
	 */
	private ShadowSurfaceView.FakeSurfaceHolder holder;
	/**
	 * Null until openCamera has run the surface callbacks.
	 */
	private Camera camera;

	/** 应用启动，从侧边菜单进入拍照；窗口系统给出预览的 surface */
	private void openCamera() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(R.id.menu_takePhone);
		holder = shadowOf((SurfaceView) find(R.id.takephone_surfaceview)).getFakeSurfaceHolder();
		// Iterates over a copy so a callback that adds or removes callbacks during surfaceCreated
		// cannot disturb the loop; Robolectric does not deliver this call by itself.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Read only after the surface callbacks have run, so the camera opened for this preview is
		// the last one recorded.
		camera = ShadowPictureCamera.getLastCamera();
	}

	/** 按快门，等合成图片和分享面板出来 */
	private void shoot() throws Exception {
		click(R.id.takephone_center_btn);
		// Up to 200 rounds of 30 ms, about 6 s: the real sleep gives any background work time, and
		// idleFor advances the main looper's clock and runs what was posted.
		for (int i = 0; i < 200; i++) {
			if (find(R.id.share_view).getVisibility() == View.VISIBLE
					&& find(R.id.layout_share_bottom).getVisibility() == View.VISIBLE) {
				return;
			}
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MILLISECONDS);
		}
		fail("no share panel");
	}

	private View find(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private void click(int id) {
		find(id).performClick();
		// Advancing a full second lets delayed posts started by the click run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/**
	 * A network fix stamped with the current wall and elapsed time; only the latitude varies, so
	 * two fixes from one test differ.
	 */
	private Location fix(double latitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(13.4);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void takePhotoComposesPictureOpensSharePanelAndGoesBackToPreview() throws Exception {
		openCamera();
		// The preview must already run on the same holder the test fired the callbacks on.
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(holder, shadowOf(camera).getPreviewDisplay());

		shoot();
		assertTrue(text(R.id.photo_temperature_text).startsWith("33°"));
		// No fix was simulated, so the location label keeps its prompt text.
		assertEquals(activity.getString(R.string.get_location), text(R.id.photo_location_text));
		Bitmap composed = ((BitmapDrawable) ((ImageView) find(R.id.share_img)).getDrawable()).getBitmap();
		// The composed share picture is half as wide as the captured image view.
		assertEquals(find(R.id.takephone_iv).getWidth() / 2, composed.getWidth());
		assertEquals(View.VISIBLE, find(R.id.takephone_back_btn).getVisibility());

		// Back hides the share view and the captured image and restarts the preview.
		click(R.id.takephone_back_btn);
		assertEquals(View.GONE, find(R.id.share_view).getVisibility());
		assertEquals(View.GONE, find(R.id.takephone_iv).getVisibility());
		assertEquals(View.INVISIBLE, find(R.id.takephone_back_btn).getVisibility());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void locationAddressShowsOnPhotoAndNoAddressKeepsGetLocationText() {
		openCamera();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Clicking the label starts locating and disables it until a result arrives.
		click(R.id.photo_location_text);
		assertFalse(find(R.id.photo_location_text).isEnabled());

		// A first fix with no geocoder result gives no address, so the label keeps its prompt and
		// is enabled again.
		shadowOf(manager).simulateLocation(fix(52.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.get_location), text(R.id.photo_location_text));
		assertTrue(find(R.id.photo_location_text).isEnabled());

		Address address = new Address(Locale.GERMANY);
		address.setAddressLine(0, "Grillweg 1, Berlin");
		// The geocoder comes from the proxy's private field so that its shadow can be told to
		// return an address.
		Geocoder geocoder = ReflectionHelpers.getField(LocationManagerProxy.getInstance(app), "mGeocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		shadowOf(manager).simulateLocation(fix(52.6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Grillweg 1, Berlin", text(R.id.photo_location_text));
		// 有了地址就停止定位
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void shareToFacebookAndTwitterByEmailAndCancel() throws Exception {
		openCamera();
		// The assertion below reads this file as one tab-separated line per share: platform name,
		// image path, text.
		File outbox = new File(app.getFilesDir(), Platform.OUTBOX_FILE);
		// The share picture is saved here on external storage, and every platform shares this same
		// file.
		File image = new File(Environment.getExternalStorageDirectory(), "bbq/share_temp.png");

		shoot();
		click(R.id.layout_share_facebook);
		assertEquals(View.VISIBLE, find(R.id.layout_top).getVisibility());
		// Submitting empty text posts nothing: no outbox file, no progress dialog left showing,
		// and the input stays on screen.
		click(R.id.share_submit_tv);
		assertFalse(outbox.exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(find(R.id.share_input).isShown());
		((EditText) find(R.id.share_input)).setText("Brisket done");
		click(R.id.share_submit_tv);
		assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, find(R.id.share_view).getVisibility());
		assertEquals("Facebook\t" + image.getPath() + "\tBrisket done\n",
				new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));

		shoot();
		click(R.id.layout_share_twitter);
		// No idle after the click, so the image file is deleted before the queued share runs; that
		// share then ends with the failure toast and closes the panel.
		find(R.id.share_submit_tv).performClick();
		assertTrue(image.delete());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, find(R.id.share_view).getVisibility());

		shoot();
		click(R.id.layout_share_email);
		// Email goes through an ACTION_SEND intent whose stream points at the saved image, which
		// decodes to a real bitmap.
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(image.getPath(), stream.getPath());
		assertTrue(BitmapFactory.decodeFile(image.getPath()).getWidth() > 0);

		shoot();
		click(R.id.window_cencel);
		assertEquals(View.GONE, find(R.id.share_view).getVisibility());
	}

	/** 预览和照片尺寸：先取比例相同（整数商）的第一个，没有就取像素最多的，相同时留前面的 */
	@Test
	public void bestSizeTakesFirstSameRatioElseMostPixels() {
		openCamera();
		int w = ViewUtils.getScreenWidth(activity);
		int h = ViewUtils.getScreenHeight(activity);
		// Each size puts the screen height in the camera width slot. In the first case the second
		// and third sizes both share the screen's integer quotient, and the earlier one wins over
		// the later one and the first-listed size. The second case is built so that the
		// most-pixels rule decides: the two sizes of (h-1)*4 pixels tie and the first listed is
		// kept, beating the 100 pixels of 10x10.
		String[][] cases = {
				{ (h - 1) + "x" + (100 * w) + "," + (2 * h) + "x" + (2 * w) + "," + h + "x" + w, (2 * h) + "x" + (2 * w) },
				{ "10x10," + (h - 1) + "x4,4x" + (h - 1), (h - 1) + "x4" } };
		for (String[] c : cases) {
			Camera.Parameters parameters = camera.getParameters();
			// Replaces the supported picture sizes, then surfaceChanged with the screen size makes
			// the picture size be chosen again.
			parameters.set("picture-size-values", c[0]);
			camera.setParameters(parameters);
			holder.emitSurfaceChanged(0, w, h);
			Camera.Size size = camera.getParameters().getPictureSize();
			assertEquals(c[1], size.width + "x" + size.height);
		}
	}

	/** 没有定位结果时报告无结果；stop 结束定位，再 stop 无害 */
	@Test
	public void locationWithoutFixReportsNoResultAndStopEndsUpdates() {
		final List<Boolean> results = new ArrayList<Boolean>();
		ALocationManager manager = ALocationManager.getInstance(app);
		manager.setOnLocationListener(new OnLocationListener() {
			@Override
			public void onResult(boolean hasResult, LocationResultEntry result) {
				assertNull(result);
				results.add(hasResult);
			}
		});
		manager.startLocation();
		// The no-result report is posted rather than called directly, so results stays empty until
		// the looper idles.
		manager.onLocationChanged((AMapLocation) null);
		assertTrue(results.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(false), results);

		manager.stop();
		LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// stop removes every system location listener; the second stop must not throw.
		assertTrue(shadowOf(system).getLocationUpdateListeners().isEmpty());
		manager.stop();
	}

	/** 分享图：叠加的截图从 toph 起画，保持自己的高度 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareImageDrawsTheCaptureItsOwnHeightBelowTheTop() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PhotoView photo = new PhotoView(activity);
		photo.setActivity(activity);
		photo.layout(0, 0, 100, 200);
		photo.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		Bitmap capture = Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888);
		capture.eraseColor(Color.RED);
		// With toph 50 and a 40-pixel capture, rows 50 to 89 are red: y 45 is still transparent
		// (0), y 85 lies inside the capture.
		Bitmap shared = photo.getShareImageView(capture, 50);
		assertEquals(0, shared.getPixel(5, 45));
		assertEquals(Color.RED, shared.getPixel(5, 85));
	}

	@Test
	public void bitmapRotateScaleAndSave() {
		Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// Rotating 40x20 by 90 degrees swaps the sides to 20x40, and scaling by 0.5 halves both
		// sides to 20x10.
		Bitmap turned = BitmapUtils.rotaingImageView(90, source);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		Bitmap half = BitmapUtils.scaleBitmap(source, 0.5f);
		assertEquals(20, half.getWidth());
		assertEquals(10, half.getHeight());

		// The test does not create the folders in this path, so saveImage has to create them for
		// the save to succeed.
		File file = new File(app.getFilesDir(), "new/folder/photo.png");
		assertTrue(BitmapUtils.saveImage(source, file.getPath()));
		assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
		// A null bitmap gives false instead of an exception.
		assertFalse(BitmapUtils.saveImage(null, new File(app.getFilesDir(), "none.png").getPath()));
	}
}
