/*
 * Runs a camera screen that shows a live preview, takes one photo, lays it over a canvas with
 * temperature and location text, and hands a snapshot of that canvas to ShareView. The camera is
 * opened from the surface callbacks or showToFront and is released by surfaceDestroyed or
 * hideToBack; each path that uses it checks mCamera for null first. mStatus switches between
 * TakePhoto and Preview, and updateView sets the center button to match. The JPEG is decoded and
 * rotated on a worker thread, then shareResultBitmap composes the share image on the main thread.
 * Every share outcome (success, cancel, fail) and the back button end in reset, which clears the
 * bitmaps and restarts the preview.
 */
package com.evsavo.project.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.view.PhotoView;
import com.evsavo.project.ui.view.ShareView;
import com.evsavo.project.utils.ALocationManager;
import com.evsavo.project.utils.LocationResultEntry;
import com.evsavo.project.utils.OnLocationListener;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;
import com.evsavo.project.utils.bitmap.BitmapUtils;
import com.zalvelio.bbq.ble.BLEManager;

import java.io.IOException;
import java.util.List;

/**
 * Acts as the click listener for the two buttons, as the SurfaceHolder callback that controls the
 * camera's lifetime, and as the ShareView listener that receives share results.
 */
public class TakePhotoFragment extends BaseFragment implements
		View.OnClickListener, SurfaceHolder.Callback, ShareView.OnChooseShareTypedListener {
	private ImageView mCenterView;
	private ImageView mBackView;
	private View mCanvasView;
	private View rootView;
	private ShareView mShareView;

	private PhotoView mTackpicView;
	private SurfaceView mSurfaceView;

	/**
	 * Null whenever no camera is open: createCamera sets it, while stopPreview and the IOException
	 * branch of createCamera set it back to null.
	 */
	private Camera mCamera;
	private ProgressDialog dialog;
	/**
	 * Non-null means composition is finished, so a second share press reuses it; back, reset and
	 * release recycle it and set it to null.
	 */
	private Bitmap mShareBitmap;// 分享用的合成图片
	/**
	 * Written on the decode thread and read later on the main thread, after the handler post in
	 * onPictureTaken.
	 */
	private Bitmap mPhotoBitmap;// 照相获取原始图片
	private Bitmap mBgBitmap;

	/**
	 * Turns true after the first successful location fix and decides whether the location text
	 * appears in the captured canvas.
	 */
	private boolean hasLocation = false;
	private TextView mLocationView;
	private Status mStatus = Status.TakePhoto;

	private Handler mHandler;
	
	/**
	 * Holds the integer ratio of a chosen camera size's width to the screen height; only the
	 * second branch of getBestSupportedSize assigns it.
	 */
	private int inSampleSize = 1;

	public enum Status {
		TakePhoto, Preview
	}

	/**
	 * Lets showToFront open the camera only while a surface exists to receive the preview.
	 */
	private boolean surfaceCreated = false;
	private boolean isActivityResult = false;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes the temperature each time the fragment is shown again.
		if (!hidden) {
			updateTem();
		}
	}

	@Override
	protected boolean isActionBar() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_takephone;
	}

	@Override
	protected void initView(View rootView) {
		initActionBar(rootView);
		mHandler = new Handler();
		// One dialog is shared by photo composition and sharing; it cannot be cancelled, so the
		// user cannot dismiss it while a bitmap is being built.
		dialog = new ProgressDialog(getActivity());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.share_photo_creating));

		this.rootView = rootView;

		mCanvasView = rootView.findViewById(R.id.take_canvas_layout);
		// The drawing cache must be on so shareResultBitmap can take a snapshot of this layout
		// later.
		mCanvasView.setDrawingCacheEnabled(true);
		mCenterView = (ImageView) rootView.findViewById(R.id.takephone_center_btn);
		mTackpicView = (PhotoView) rootView.findViewById(R.id.takephone_iv);
		mBackView = (ImageView) rootView.findViewById(R.id.takephone_back_btn);
		mSurfaceView = (SurfaceView) rootView.findViewById(R.id.takephone_surfaceview);
		mLocationView = (TextView) rootView
				.findViewById(R.id.photo_location_text);
		photo_temperature_text = (TextView) rootView
				.findViewById(R.id.photo_temperature_text);
		mShareView = (ShareView) rootView.findViewById(R.id.share_view);

		mCenterView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mShareView.setOnChooseShareTypedListener(this);

		setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.take_actionbar_text));
		setActionBarLeftOnChickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showOrHideMenu();
			}
		});

		mLocationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getLocation();
			}
		});
	}

	private TextView photo_temperature_text;
	/**
	 * 更新温度 温度等于最近读到的温度 如果蓝牙没连接 显示默认温度33°
	 *
	 */
	public void updateTem(){
		if(null==photo_temperature_text){
			return;
		}
		String strUnit = RunningPool.getInstance().getTemUnix(getActivity());
		TempInfo tempInfo = MainApplication.getInstance().getLastTemp();
		if(null==tempInfo||!BLEManager.getInstance().isChannelWriteEnable()){
			photo_temperature_text.setText("33°" + strUnit);
		}else{
			photo_temperature_text.setText(tempInfo.getTemp()+"°"+tempInfo.getUnit());
		}
	}
	protected void initData(Bundle savedInstanceState) {
		
	}

	/**
	 * Opens the camera only when the surface exists and no camera is open, so repeated calls never
	 * open it twice; any exception from opening it is printed and swallowed.
	 */
	public void showToFront() {
		try{
			if (surfaceCreated) {
				if(mCamera==null&&mSurfaceView!=null){
					createCamera();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}

	/**
	 * Releases the camera fully instead of pausing it, so showToFront must open it again.
	 */
	public void hideToBack() {
		stopPreview();
	}

	/** 根据当前状态设置ui显示状态 */
	private void updateView() {
		switch (mStatus) {
		case TakePhoto:
			mCenterView.setBackgroundResource(R.drawable.icon_takephotos_circle_yellow);
			mCenterView.setImageResource(R.drawable.icon_takephotos_photo);
			mBackView.setVisibility(View.INVISIBLE);
			break;

		case Preview:
			mCenterView.setBackgroundResource(R.drawable.icon_takephotos_circle_red);
			mCenterView.setImageResource(R.drawable.icon_takephotos_share);
			mBackView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void getLocation() {
		// Disabled until a result arrives, so taps cannot start overlapping location requests;
		// location updates are stopped only after a success.
		mLocationView.setEnabled(false);
		ALocationManager.getInstance(getActivity()).setOnLocationListener(
				new OnLocationListener() {

					@Override
					public void onResult(boolean hasResult,
							LocationResultEntry result) {
						mLocationView.setEnabled(true);
						System.out.println("hasResult :" + hasResult);
						if (hasResult) {
							hasLocation = true;
							mLocationView.setText(result.getAddress());
							ALocationManager.getInstance(getActivity()).stop();
						} else {
							mLocationView.setText(R.string.get_location);
						}
					}
				});
		ALocationManager.getInstance(getActivity()).startLocation();
	}
	
	/** 分享拍照得到的图片*/
	private void shareResultBitmap(){
		// Two paths: a finished composite is shared at once; otherwise the photo is placed on the
		// canvas and a snapshot is taken after a short delay.
		if (mShareBitmap != null) {
			mShareView.setVisibility(View.VISIBLE);
			mShareView.startShare(mShareBitmap);
		} else {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			if (!hasLocation) {
				// Hiding the empty location view keeps its placeholder text out of the snapshot.
				mLocationView.setVisibility(View.INVISIBLE);
			} else {
				mLocationView.setVisibility(View.VISIBLE);
			}
			System.out.println("hasLocation :" + hasLocation);
			mTackpicView.setActivity(getActivity());
			mTackpicView.setBitmap(mPhotoBitmap);
			mTackpicView.setVisibility(View.VISIBLE);
			// 将画布截图合成分享图片
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The 200 ms background wait gives the main thread time to lay out and
						// draw PhotoView with the new bitmap before onPostExecute reads the cache.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Turning the cache off, destroying it and rebuilding it forces a new snapshot
					// instead of reusing one from an earlier photo.
					mCanvasView.setDrawingCacheEnabled(false);
					mCanvasView.destroyDrawingCache();
					mCanvasView.setDrawingCacheEnabled(true);
					mCanvasView.buildDrawingCache(false);

					rootView.invalidate();
					Bitmap bitmap = mCanvasView.getDrawingCache(false);// 这里返回一个Bitmap的对象
					bitmap = mTackpicView.getShareImageView(bitmap, mDefaultLayout.getHeight());
					// 1 / 2f is float division and gives 0.5; with integer 1 / 2 the factor would
					// be 0.
					mShareBitmap = BitmapUtils.scaleBitmap(bitmap, 1 / 2f);
					if (bitmap != null) {
						bitmap.recycle();
					}
					// Shown again after the snapshot whatever hasLocation is.
					mLocationView.setVisibility(View.VISIBLE);
					mShareView.setVisibility(View.VISIBLE);
					mShareView.startShare(mShareBitmap);
					dialog.cancel();
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takephone_back_btn:
			// Back throws away the current result and returns to taking photos.
			mShareView.setVisibility(View.GONE);
			mTackpicView.setVisibility(View.GONE);
			mTackpicView.release();
			if (mShareBitmap != null) {
				mShareBitmap.recycle();
				mShareBitmap = null;
			}
			reset();
			break;
		case R.id.takephone_center_btn:
			switch (mStatus) {
			case TakePhoto:// 指定拍照
				if (mCamera != null) {
					// Recycles any bitmaps left from an earlier photo before the new capture fills
					// them again.
					release();
					if (!dialog.isShowing()) {
						dialog.show();
					}
					mCamera.takePicture(null, null, new Camera.PictureCallback() {
						@Override
						public void onPictureTaken(final byte[] data, Camera camera) {
							//新开一个线程解析照片，解析完成之后分享
							new Thread(){
								@Override
								public void run() {
									System.out.println("mCanvasView.getHeight() :"
											+ mCanvasView.getHeight()
											+ ",w :" + mCanvasView.getWidth());
									System.out.println("mSurfaceView.getHeight() :"
											+ mSurfaceView.getHeight()
											+ ",w :" + mSurfaceView.getWidth());
									//解析照片
									BitmapFactory.Options options = new BitmapFactory.Options();
									// Decodes at half width and half height, a quarter of the
									// pixels; for example, a 4000x3000 JPEG becomes 2000x1500.
									options.inSampleSize = 2;
									Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
									//旋转照片
									mPhotoBitmap = BitmapUtils.rotaingImageView(90,bitmap);
									if (bitmap != null) {
										bitmap.recycle();
									}
									//分享照片 将操作转入主线程
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											shareResultBitmap();
										}
									});
								}
							}.start();
						}
					});
				}
				// Set at once, before the photo arrives, so updateView shows the share button
				// straight away.
				mStatus = Status.Preview;
				break;
			case Preview:
				shareResultBitmap();
				break;
			}
			updateView();
			break;
		}
	}

	private Camera.Size getBestSupportedSize(List<Camera.Size> sizes) {
		// Camera sizes are landscape, so width is compared with screen height. An exact match wins
		// first. Next comes a size whose integer ratios to the screen are equal and at least 1.
		// For example, with a 1080x1920 screen, 3840x2160 gives 3840/1920 = 2 and 2160/1080 = 2,
		// so it is returned and inSampleSize becomes 2. Otherwise the largest pixel count seen so
		// far is kept. An empty list throws at get(0).
		Camera.Size tmpSize = sizes.get(0);
		int pixels = sizes.get(0).height * sizes.get(0).width;
		System.out.println("size.......................................");
		for (Camera.Size s : sizes) {
			int newPixels = s.width * s.height;
			System.out.println("size w:" + s.width + ",h:" + s.height);
			if (s.width == ViewUtils.getScreenHeight(getActivity())
					&& s.height == ViewUtils.getScreenWidth(getActivity())) {
				return s;
			} else if (((s.width / ViewUtils.getScreenHeight(getActivity())) > 0)
					&& ((s.width / ViewUtils.getScreenHeight(getActivity())) == (s.height / ViewUtils
							.getScreenWidth(getActivity())))) {
				inSampleSize = s.width / ViewUtils.getScreenHeight(getActivity());
				return s;
			} else if (newPixels > pixels) {
				tmpSize = s;
				pixels = newPixels;
			}
		}
		return tmpSize;
	}

	@Override
	public void onDestroyView() {
		// Frees the bitmaps; surfaceDestroyed stops the camera.
		release();
		super.onDestroyView();
	}

	private void release() {
		if (mPhotoBitmap != null) {
			mPhotoBitmap.recycle();
			mPhotoBitmap = null;
		}
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		if (mShareBitmap != null) {
			mShareBitmap.recycle();
			mShareBitmap = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
		createCamera();
	}

	private void createCamera() {
		// Opens camera id 0; if setPreviewDisplay fails, the camera is released and left null so
		// surfaceChanged returns early.
		mCamera = Camera.open(0);
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			initCamera();
		} catch (IOException e) {
			e.printStackTrace();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// createCamera leaves no camera when the preview display could not be set.
		if (mCamera == null)
			return;
		initCamera();
		// After a successful focus, parameters are applied again and the preview restarts, then
		// autofocus is cancelled.
		mCamera.autoFocus(new Camera.AutoFocusCallback() {

			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					initCamera();
					camera.cancelAutoFocus();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag stops showToFront from opening a camera that has no surface.
		surfaceCreated = false;
		stopPreview();

	}

	private void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void initCamera() {
		// 获取摄像头参数
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		// 设置预览帧大小
		Camera.Size size = getBestSupportedSize(parameters.getSupportedPreviewSizes());
		parameters.setPreviewSize(size.width, size.height);
		size = getBestSupportedSize(parameters.getSupportedPictureSizes());
		// 设置相片大小
		parameters.setPictureSize(size.width, size.height);
		// 将摄像头参数应用到Camera对象中
		mCamera.setParameters(parameters);

		// 设置持续对焦
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

		mCamera.setParameters(parameters);
		mCamera.startPreview();
		mCamera.cancelAutoFocus();
	}

	@Override
	public void onChooseShareTyped() {
		// Replaces the action bar with cancel and submit. Submit keeps the dialog up until a share
		// callback calls reset; it is dismissed at once only when share() returns false.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_takephoto_actionbar, null);
		TextView mCancelView = (TextView) view.findViewById(R.id.share_cancel_tv);
		TextView mSubmitView = (TextView) view.findViewById(R.id.share_submit_tv);
		
		mCancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!dialog.isShowing()) {
					dialog.show();
				}
				if (!mShareView.share())
					dialog.dismiss();
			}
		});
		enableCustomActionBar(view);
	}

	private void reset() {
		// Posted to the main thread so share callbacks can call it from any thread. The preview is
		// restarted because takePicture stops it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPhotoBitmap != null) {
					mPhotoBitmap.recycle();
					mPhotoBitmap = null;
				}
				if (mShareBitmap != null) {
					mShareBitmap.recycle();
					mShareBitmap = null;
				}
				
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				mTackpicView.setVisibility(View.GONE);
				mShareView.cancel();
				mStatus = Status.TakePhoto;
				if (mCamera != null) {
					mCamera.startPreview();
				}
				updateView();
				enableDefaultActionBar();

			}
		});
	}

	@Override
	public void onSuccess() {
		reset();
		// Posted after reset's runnable on the same queue, so the toast appears after the screen
		// has been reset.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCancel() {
		// Dismisses the dialog at once; reset dismisses it again later only if it is still
		// showing.
		if (dialog != null)
			dialog.dismiss();
        reset();
        
	}

	@Override
	public void onFail() {
		reset();
        mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getActivity(), R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean isActivityResult() {
		return isActivityResult;
	}

}
