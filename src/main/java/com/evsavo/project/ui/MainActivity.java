/*
 * Hosts the main screen: a sliding side menu and four content fragments that are added once and
 * then shown or hidden as menu items are picked. onCreate loads the current record into
 * RunningPool, builds the content and the menu, asks for coarse location on Android 6 and later,
 * and wires a low-power callback that opens TaskCompletedActivity and a receiver for
 * ACTION_TASK_DONE that has HomeFragment re-check its task. Set items open ItemActivity through
 * startSetItem.
 */
package com.evsavo.project.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.fragment.HomeFragment;
import com.evsavo.project.ui.fragment.MenuFragment;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.ui.fragment.SupportFragment;
import com.evsavo.project.ui.fragment.TakePhotoFragment;
import com.evsavo.project.utils.FragmentUtils;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.BluetoothLERequest;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 * 
 */
public class MainActivity extends SlidingFragmentActivity implements MenuFragment.OnMenuSelectCallBack, SetFragment.OnSetItemChickCallBack {
	private MenuFragment mMenuFragment;

	/** 首页 **/
	private HomeFragment mHomeFragment;
	/** 拍照 **/
	private TakePhotoFragment mTakePhotoFragment;
	/** 设置 **/
	private SetFragment mSetFragment;
	/** 帮助 **/
	private SupportFragment mSupportFragment;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
	 * such press.
	 */
	private long mcurTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RunningPool.getInstance().initRingtone(this);
		// initData runs first so RunningPool already holds the current record when initHome
		// creates and adds the fragments.
		initData();
		initHome();
		initMenu();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Bluetooth LE scans need location permission at runtime from Android 6 on, so it is
			// requested only when not yet granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
			}
		}
		
		IntentFilter filter = new IntentFilter("ACTION_TASK_DONE");
		registerReceiver(receiver, filter);
		
		//注册低电量
		BluetoothLERequest.regLowPower(new OnBleRequestCallback<Boolean>() {
			@Override
			public void onCallback(int code, Boolean data) {
				Intent intent = new Intent(MainActivity.this, TaskCompletedActivity.class);
				intent.putExtra(TaskCompletedActivity.SHOW_TEXT, getResources().getString(R.string.main_low_power));
				startActivity(intent);
			}
		});
		
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// TaskCompletedActivity sends ACTION_TASK_DONE when it finishes, so HomeFragment
			// re-checks its task once an alert is closed.
			if (mHomeFragment != null)
				mHomeFragment.taskStopCheck();
		}
	};
	
	/**
	 * 首页初始化
	 */
	private void initHome() {
		super.setContentView(R.layout.activity_main);
		
		if (mHomeFragment == null) {
			mHomeFragment = new HomeFragment();
		}

		if (mTakePhotoFragment == null) {
			mTakePhotoFragment = new TakePhotoFragment();
		}

		if (mSetFragment == null) {
			mSetFragment = new SetFragment();
		}
		mSetFragment.setOnSetItemChickCallBack(this);

		if (mSupportFragment == null) {
			mSupportFragment = new SupportFragment();
		}

		// All four fragments are added in one transaction and three are hidden in it, so only
		// HomeFragment is visible at start and onMenuSelect can switch pages by show and hide
		// alone.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(R.id.layout_content, mHomeFragment);
		trans.add(R.id.layout_content, mTakePhotoFragment);
		trans.add(R.id.layout_content, mSetFragment);
		trans.add(R.id.layout_content, mSupportFragment);
		
		trans.hide(mTakePhotoFragment);
		trans.hide(mSetFragment);
		trans.hide(mSupportFragment);

		trans.commit();
	}
	
	/**
	 * 左边Menu菜单初始化
	 */
	private void initMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		super.setBehindContentView(R.layout.activity_menu);
		if (mMenuFragment == null) {
			mMenuFragment = new MenuFragment();
		}
		mMenuFragment.setOnMenuSelectCallBack(this);
		FragmentUtils.addFragment(getSupportFragmentManager(), mMenuFragment, R.id.layout_menu, false, null);
		
		getSlidingMenu().setFadeDegree(0.35f);
		// The menu takes three quarters of the screen width, for example 810 of 1080 pixels.
		getSlidingMenu().setBehindWidth(dm.widthPixels * 3 / 4);
	}
	
	/**
	 * 初始化所有的数据
	 */
	private void initData() {
		SPUtils.scanDefaultRecord(this);
		
		RecordInfo info = SPUtils.getCurRecordInfo(this);
		if (info == null) {
			List<RecordInfo> records = new ArrayList<RecordInfo>();
			// records.get(0) below needs setupRecordList to leave at least one entry in this list;
			// an empty list throws IndexOutOfBoundsException.
			SPUtils.setupRecordList(getApplicationContext(), records);
			
			info = records.get(0);
			SPUtils.setCurRecordInfo(getBaseContext(), info);
		}
		RunningPool.getInstance().setRecordInfo(info);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The BLE manager is destroyed with this activity, and the receiver registered in onCreate
		// is unregistered here.
		BLEManager.getInstance().destory();
		
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		} else {
			Log.d("bbq", "back");
			// A second press within 2000 ms exits: a press at 0 shows the hint, one at 1500 exits,
			// while one at 2500 shows the hint again and restarts the window.
			if (System.currentTimeMillis() - mcurTime < 2000) {
				super.onBackPressed();
			} else {
				Toast.makeText(this, R.string.once_again_back, Toast.LENGTH_SHORT).show();
				mcurTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void onMenuSelect(int id) {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		switch (id) {
		case R.id.menu_home:
			trans.show(mHomeFragment);
			
			trans.hide(mTakePhotoFragment);
			// Besides the show and hide, the photo page is told through hideToBack and showToFront
			// each time it leaves or comes to the front.
			mTakePhotoFragment.hideToBack();
			
			trans.hide(mSetFragment);
			trans.hide(mSupportFragment);
			break;
		case R.id.menu_takePhone:
			trans.hide(mHomeFragment);
			
			trans.show(mTakePhotoFragment);
			mTakePhotoFragment.showToFront();
			
			trans.hide(mSetFragment);
			trans.hide(mSupportFragment);
			break;

		case R.id.menu_set:
			trans.hide(mHomeFragment);
			
			trans.hide(mTakePhotoFragment);
			mTakePhotoFragment.hideToBack();
			
			trans.show(mSetFragment);
			trans.hide(mSupportFragment);
			break;
		case R.id.menu_support:
			trans.hide(mHomeFragment);
			
			trans.hide(mTakePhotoFragment);
			mTakePhotoFragment.hideToBack();
			
			trans.hide(mSetFragment);
			trans.show(mSupportFragment);
			break;
		default:
			break;
		}
		trans.commit();
		// Toggles the sliding menu after every pick, the default case included.
		showOrHideMenu();
	}

	public void showOrHideMenu() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		} else {
			getSlidingMenu().showMenu();
		}
	}

	@Override
	public void startSetItem(String item) {
		Intent itemIntent = new Intent(this, ItemActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is set explicitly, and the item screen reads the item string back
		// under ItemActivity.KEY_ITEM.
		itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		itemIntent.putExtra(ItemActivity.KEY_ITEM, item);
		startActivity(itemIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the photo page only while it reports that one is expected; otherwise only
		// the base handling runs.
		if (mTakePhotoFragment.isActivityResult())
			mTakePhotoFragment.onActivityResult(requestCode, resultCode, data);
	}
}
