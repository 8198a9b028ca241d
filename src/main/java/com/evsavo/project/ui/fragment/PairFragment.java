/*
 * Pairing screen that searches for a Bluetooth barbecue device, connects to the first match and
 * stores its address as the bound device. The main button switches between search and unbind,
 * depending on whether an address is stored. Scanning disables the button and shows a spinning
 * indicator until the search ends or is stopped. A global connect listener, registered in initView
 * and removed in onDestroy, updates the link icon and closes the screen when a link comes up that
 * was not already up on entry.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.ViewUtils;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;

public class PairFragment extends BaseFragment implements OnClickListener {

	private boolean isScaning = false;
	private Button scanBtn;
	private View mScanProgressView;
	private Animation rotatoAnim;
	private ImageView ble_state;
	/**
	 * Set in onDestroy; the per-connection listener reads it.
	 */
	private boolean isDetach=false;
	/**
	 * True when the link could already write on entry, so the first successful connect event only
	 * clears this flag instead of closing the screen.
	 */
	private boolean isConnectEnter=false;

	/**
	 * Clears the stored address, drops the link and ends any search.
	 */
	private OnClickListener unbindListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			unBindedDevice();
			stopScan();
		}
	};

	private OnClickListener bindedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startScan();
		}
	};

	@Override
	protected void initView(View view) {
		isDetach=false;
		isConnectEnter=BLEManager.getInstance().isChannelWriteEnable();
		ble_state=(ImageView) view.findViewById(R.id.ble_state);
		
		mScanProgressView = view.findViewById(R.id.bluetooth_scan_progress);
		scanBtn = (Button) view.findViewById(R.id.bluetooth_search_btn);
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		
		setActionBarMiddle(ViewUtils.getActionBarMiddleImageView(getActivity(), R.drawable.icon_ble));
		setActionBarLeftOnChickListener(this);

		rotatoAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.search_rotato);
		
		BLEManager.getInstance().registerGlobalListener(mOnDeviceConnectListener);
		// Replaces the listener set just above, so tapping the left area closes the activity.
		setActionBarLeftOnChickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// A stored non-empty address shows the unbind button; an empty one resets the button to
		// search and drops any link.
		String address = SPUtils.getBindedDevice(getActivity());
		if (!TextUtils.isEmpty(address)) {
			saveBindedDevice(address);
		} else {
			unBindedDevice();
		}
		// Without a writable link, the spinner runs if an address is stored and stops if none is.
		if(!BLEManager.getInstance().isChannelWriteEnable())
			checkAnimState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Late connect callbacks check this flag, so they no longer save, finish, disconnect or
		// scan again after destruction.
		isDetach=true;
		BLEManager.getInstance().removeGlobalListener(mOnDeviceConnectListener);
		stopScan();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_pair;
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_image:
			getActivity().onBackPressed();
			break;
		case R.id.bluetooth_search_btn:
			
			if (isScaning) {
				stopScan();
			} else {
				startScan();
			}
			break;
		default:
			break;
		}
	}

	private void startScan() {
		// The button stays disabled until stopScan, so it cannot start a second scan while one is
		// running.
		isScaning = true;
		startAnim();
		BLEManager.getInstance().startSearch(searchListener);
		scanBtn.setEnabled(false);
	}

	private OnBluetoothDeviceSearchListener searchListener = new OnBluetoothDeviceSearchListener() {

		@Override
		public void onSearch(int type, BluetoothDeviceSearchResult result) {
			switch (type) {
			case SEARCHING_PERFORM:
				// Only results that BLEManager.isBBQDevice accepts are tried, and none while a
				// link can already write.
				if(result != null && BLEManager.isBBQDevice(result)){
					if(BLEManager.getInstance().isChannelWriteEnable())
						return;
					BLEManager.getInstance().connect(result, new OnDeviceConnectListener() {
						
						@Override
						public void onConnect(int status, BluetoothDeviceSearchResult result) {
							// After destruction the screen leaves the link, good or not, as it is.
							if(isDetach)
								return;
							if(status == 0 && result != null){
								// Stores the device's address, which initData and HomeFragment
								// read back.
								saveBindedDevice(result.getDevice().getAddress());
								stopScan();
								getActivity().finish();
							}else{
								// A failed attempt drops the link and searches again, so the
								// screen keeps retrying until it succeeds or is destroyed.
								BLEManager.getInstance().disconnect();
								startScan();
							}
						}
					});
					// Searching stops as soon as a matching device is being connected.
					BLEManager.getInstance().stopSearch();
				}
				break;
			case SEARCHING_DONE:
			case SEARCHING_CANCEL:
				stopScan();
				break;
			default:
				break;
			}
		}
	};
	
	private OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {
		
		@Override
		public void onConnect(int status, BluetoothDeviceSearchResult result) {
			
			// Status 0 counts as success here, as it does in the per-connection listener.
			if(status==0){
				if(!isConnectEnter){
					stopScan();
					getActivity().finish();
				}else{
					isConnectEnter=false;
				}
				ble_state.setImageResource(R.drawable.icon_bluetooth_green);
			}else{
				ble_state.setImageResource(R.drawable.icon_bluetooth);
				// After a failed or lost link, the spinner shows again only if a device is still
				// bound.
				checkAnimState();
			}
		}
	};

	private void saveBindedDevice(String addr) {
		SPUtils.setBindedDevice(MainApplication.getInstance(), addr);
		scanBtn.setText(R.string.pair_unbind_text );
		scanBtn.setOnClickListener(unbindListener);
	}

	private void unBindedDevice() {
		// An empty string marks that no device is bound; checkAnimState and initData read it
		// through TextUtils.isEmpty.
		SPUtils.setBindedDevice(getActivity(), "");
		scanBtn.setText(R.string.pair_search_text);
		scanBtn.setOnClickListener(bindedListener);
		BLEManager.getInstance().disconnect();
	}

	private void stopScan() {
		isScaning = false;
		stopAnim();
		BLEManager.getInstance().stopSearch();
		scanBtn.setEnabled(true);
	}

	private void checkAnimState() {
		if(!TextUtils.isEmpty(SPUtils.getBindedDevice(getActivity()))){
			startAnim();
		}else{
			stopAnim();
		}
	}

	/**
	 * Keeps startAnim from restarting the rotation while it already runs; stopAnim always clears
	 * it.
	 */
	private boolean isAnimationing = false;

	private void startAnim() {
		if(!isAnimationing){
			mScanProgressView.setVisibility(View.VISIBLE);
			mScanProgressView.startAnimation(rotatoAnim);
			isAnimationing = true;
		}

	}

	private void stopAnim() {
		isAnimationing = false;
		mScanProgressView.setVisibility(View.INVISIBLE);
		mScanProgressView.clearAnimation();
	}
	
}
