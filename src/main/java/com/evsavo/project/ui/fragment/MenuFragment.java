/*
 * Side menu with four entries, a rotating picture strip and the app version. A Timer started in
 * initData fires every two seconds and posts to a main-thread Handler, which shows the next of
 * five images in a loop; onDestroyView cancels the timer. Each click is reported to the registered
 * callback first. The marker beside the chosen entry is then shown and the other three are hidden.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.evsavo.project.R;
import com.evsavo.project.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MenuFragment extends BaseFragment implements OnClickListener {
	private View mHomeFocusView;
	private View mTakePhotoFocusView;
	private View mSetFocusView;
	private View mSupportFocusView;
	private Handler mHandler;
	/**
	 * Order of the pictures in the rotation.
	 */
	private final int[] mImages = new int[] { R.drawable.menu_photo_0, R.drawable.menu_photo_1, R.drawable.menu_photo_2, R.drawable.menu_photo_3,R.drawable.menu_photo_4};
	/**
	 * Index of the next image to show, always between 0 and mImages.length - 1.
	 */
	private int mImgPosition = 0;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private ImageSwitcher mImageSwitcher;
	/**
	 * With no delay and a 2000 ms period, the first image appears at once and each next one two
	 * seconds later.
	 */
	private final long mDelay = 0;
	private final long mPeriod = 2000;
	private OnMenuSelectCallBack onMenuSelectCallBack;

	public MenuFragment() {
	}

	/**
	 * Implemented by the host; the constants are the view ids of the menu entries, which onClick
	 * passes as menuId.
	 */
	public interface OnMenuSelectCallBack {
		public final static int MENU_HOME = R.id.menu_home;
		public final static int MENU_TAKEPHONE = R.id.menu_takePhone;
		public final static int MENU_SET = R.id.menu_set;
		public final static int MENU_SUPPORT = R.id.menu_support;

		public void onMenuSelect(int menuId);
	}

	/**
	 * Must be set before the first click, because onClick throws otherwise.
	 */
	public void setOnMenuSelectCallBack(OnMenuSelectCallBack onMenuSelectCallBack) {
		this.onMenuSelectCallBack = onMenuSelectCallBack;
	}

	@Override
	protected void initView(View view) {
		// Timer tasks run on the timer's own thread, so they only send a message, and the image
		// changes here on the main thread.
		mHandler = new Handler(getActivity().getMainLooper()) {
			public void handleMessage(Message msg) {
				mImageSwitcher.setImageResource(mImages[mImgPosition]);
				// Advances after showing an image and wraps from the last index to 0: with five
				// images the positions run 0, 1, 2, 3, 4, 0 and so on.
				mImgPosition = mImgPosition == mImages.length - 1 ? 0 : mImgPosition + 1;
			}
		};
		mImageSwitcher = (ImageSwitcher) view.findViewById(R.id.imageSwitcher_menu);
		mHomeFocusView = view.findViewById(R.id.tag_menu_home);
		mTakePhotoFocusView = view.findViewById(R.id.tag_menu_takePhone);
		mSetFocusView = view.findViewById(R.id.tag_menu_set);
		mSupportFocusView = view.findViewById(R.id.tag_menu_support);

		view.findViewById(R.id.menu_home).setOnClickListener(this);
		view.findViewById(R.id.menu_takePhone).setOnClickListener(this);
		view.findViewById(R.id.menu_set).setOnClickListener(this);
		view.findViewById(R.id.menu_support).setOnClickListener(this);
		TextView versionTV = (TextView) view.findViewById(R.id.tv_version);
		versionTV.setText(getResources().getString(R.string.version_text_format, AppUtils.getVersion(getActivity())));
	}

	@Override
	protected void initData(Bundle bundle) {
		// The switcher needs a factory before it can show images; each view the factory makes
		// stretches its picture to fill the whole switcher.
		mImageSwitcher.setFactory(new ViewFactory() {

			@Override
			public View makeView() {
				ImageView i = new ImageView(getActivity());
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i.getLayoutParams() == null) {
					i.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
				}
				return i;
			}
		});
		// A new Timer is made for each view, since a cancelled Timer cannot be scheduled again.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		mTimer.schedule(mTimerTask, mDelay, mPeriod);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer belongs to this view; initData starts a new one with the next view.
		mTimer.cancel();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_menu;
	}

	@Override
	protected boolean isActionBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// A missing callback is reported as a NullPointerException before any focus marker
		// changes.
		if (onMenuSelectCallBack == null) {
			throw new NullPointerException("menu callback is null");
		}
		// The callback receives the clicked id before the focus markers change.
		onMenuSelectCallBack.onMenuSelect(v.getId());

		switch (v.getId()) {
		case R.id.menu_home:
			changeMenuFocus(R.id.menu_home);
			break;
		case R.id.menu_set:
			changeMenuFocus(R.id.menu_set);
			break;
		case R.id.menu_support:
			changeMenuFocus(R.id.menu_support);
			break;
		case R.id.menu_takePhone:
			changeMenuFocus(R.id.menu_takePhone);
			break;
		default:
			break;
		}
	}

	/**
	 * Exactly one of the four markers is visible after each known id; any other id leaves them
	 * unchanged.
	 */
	private void changeMenuFocus(int menuId) {
		switch (menuId) {
		case R.id.menu_home:
			mHomeFocusView.setVisibility(View.VISIBLE);
			mTakePhotoFocusView.setVisibility(View.INVISIBLE);
			mSetFocusView.setVisibility(View.INVISIBLE);
			mSupportFocusView.setVisibility(View.INVISIBLE);
			break;
		case R.id.menu_set:
			mHomeFocusView.setVisibility(View.INVISIBLE);
			mTakePhotoFocusView.setVisibility(View.INVISIBLE);
			mSetFocusView.setVisibility(View.VISIBLE);
			mSupportFocusView.setVisibility(View.INVISIBLE);
			break;
		case R.id.menu_support:
			mHomeFocusView.setVisibility(View.INVISIBLE);
			mTakePhotoFocusView.setVisibility(View.INVISIBLE);
			mSetFocusView.setVisibility(View.INVISIBLE);
			mSupportFocusView.setVisibility(View.VISIBLE);
			break;
		case R.id.menu_takePhone:
			mHomeFocusView.setVisibility(View.INVISIBLE);
			mTakePhotoFocusView.setVisibility(View.VISIBLE);
			mSetFocusView.setVisibility(View.INVISIBLE);
			mSupportFocusView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

}
