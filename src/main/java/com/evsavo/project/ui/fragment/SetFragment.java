/*
 * Shows the settings screen, wiring the record, temperature, timing, ring and authorize rows to a
 * callback that opens the matching ItemActivity page, while the C/F unit toggle is handled here.
 * Each onResume rereads the current values from RunningPool and the unit preference from SPUtils,
 * then fills the row texts, converting the temperature when the unit is not "C". A unit tap stores
 * the unit in RunningPool, restyles the two unit buttons through display, rewrites the temperature
 * text and sends a unit-change broadcast.
 */
package com.evsavo.project.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.constant.Preference;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;

public class SetFragment extends BaseFragment implements View.OnClickListener {
	private TextView mRecordTextView;
	private TextView mTemperatureTextView;
	private TextView mTimingTextView;
	private TextView mRingTextView;
	private TextView mUnitCView;
	private TextView mUnitFView;

	/**
	 * Receives the row taps; it has to be set before the first click of any kind, because onClick
	 * throws when it is null, even for the unit buttons.
	 */
	private OnSetItemChickCallBack onSetItemChickCallBack;

	public void setOnSetItemChickCallBack(OnSetItemChickCallBack onSetItemChickCallBack) {
		this.onSetItemChickCallBack = onSetItemChickCallBack;
	}

	@Override
	protected void initView(View view) {
		mRecordTextView = (TextView) view.findViewById(R.id.set_record_text);
		mTemperatureTextView = (TextView) view.findViewById(R.id.set_temperature_text);
		mTimingTextView = (TextView) view.findViewById(R.id.set_timing_text);
		mRingTextView = (TextView) view.findViewById(R.id.set_ring_text);
		mUnitCView = (TextView) view.findViewById(R.id.set_unit_c);
		mUnitFView = (TextView) view.findViewById(R.id.set_unit_f);
		// The unit buttons and the five rows all share this fragment's onClick, which tells them
		// apart by view id.
		mUnitCView.setOnClickListener(this);
		mUnitFView.setOnClickListener(this);
		view.findViewById(R.id.set_record_item).setOnClickListener(this);
		view.findViewById(R.id.set_temperature_item).setOnClickListener(this);
		view.findViewById(R.id.set_timing_item).setOnClickListener(this);
		view.findViewById(R.id.set_ring_item).setOnClickListener(this);
		view.findViewById(R.id.set_authorize_item).setOnClickListener(this);
		setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.set_actionbar_text));
		// The left action bar icon opens or closes the host's menu, so the host activity has to be
		// a MainActivity.
		setActionBarLeftOnChickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).showOrHideMenu();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		SPUtils.scanDefaultRecord(getActivity());
	}

	@Override
	public void onResume() {
		// The highlighted unit comes from the stored preference, and "C" is used when none is
		// stored.
		display(SPUtils.getStringPreference(getActivity(), Preference.KEY_TEMPERATURE_UNIT, "C"));
		// 初始化Record Text
		RecordInfo recordInfo = RunningPool.getInstance().getRecordInfo();
		// With no record in RunningPool the record text keeps whatever it showed before.
		if (recordInfo != null) {
			if (recordInfo.isDefault()) {
				mRecordTextView.setText(Integer.valueOf(recordInfo.getNameDisplay()));
			} else {
				mRecordTextView.setText(recordInfo.getName());
			}
		}
		// 初始化Ring Text
		RingInfo ringInfo = RunningPool.getInstance().getRingInfo(getActivity());
		// A missing ring clears the text so that an older name does not stay on screen.
		if (ringInfo == null) {
			mRingTextView.setText("");
		} else {
			mRingTextView.setText(ringInfo.getName());
		}
		// 初始化Temperature Text
		int temperature = RunningPool.getInstance().getTemperature(getActivity());
		// The value from RunningPool is treated as Celsius and is converted only when the current
		// unit is not "C".
		if (!"C".equals(RunningPool.getInstance().getTemUnix(getActivity()))) {
			temperature = TemperatureUtils.centigradeToFahrenheit(temperature);
		}
		// For example, a value of 25 with unit "C" is shown as "25°C"; with unit "F" the converted
		// value is followed by "°F".
		mTemperatureTextView.setText(temperature + "°" + RunningPool.getInstance().getTemUnix(getActivity()));
		// 初始化Timing Text
		mTimingTextView.setText(RunningPool.getInstance().getTimeToString(getActivity()));
		super.onResume();
	}

	@SuppressWarnings("unused")
	@Override
	public void onClick(View view) {
		// The check runs before the switch, so a missing callback fails on every tap and not only
		// on row taps.
		if (onSetItemChickCallBack == null)
			throw new NullPointerException("SetFragment's OnSetItemChickCallBack is NULL");
		// Each row id maps to one ItemActivity constant that the callback receives; the unit ids
		// are handled in place without the callback.
		switch (view.getId()) {
		case R.id.action_left_image:
			((MainActivity) getActivity()).showOrHideMenu();
			break;
		case R.id.set_record_item:
			onSetItemChickCallBack.startSetItem(ItemActivity.SET_RECORD);
			break;
		case R.id.set_ring_item:
			onSetItemChickCallBack.startSetItem(ItemActivity.SET_RING);
			break;
		case R.id.set_temperature_item:
			onSetItemChickCallBack.startSetItem(ItemActivity.SET_TEMPERATURE);
			break;
		case R.id.set_timing_item:
			onSetItemChickCallBack.startSetItem(ItemActivity.SET_TIME);
			break;
		case R.id.set_authorize_item:
			onSetItemChickCallBack.startSetItem(ItemActivity.SET_AUTHORIZE);
			break;
		case R.id.set_unit_c:
			changeUnitView("C");
			RunningPool.getInstance().setTemUnix(getActivity(), "C");
			// The Celsius value from RunningPool is shown as is, because it is already in the
			// chosen unit.
			mTemperatureTextView.setText(RunningPool.getInstance().getTemperature(getActivity()) + "°C");
			/* 发送单位改变广播 */
			SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.UNIT_CHANGE");
			break;
		case R.id.set_unit_f:
			changeUnitView("F");
			RunningPool.getInstance().setTemUnix(getActivity(), "F");
			// The stored value stays in Celsius and is converted only for display.
			mTemperatureTextView.setText(TemperatureUtils.centigradeToFahrenheit(
					RunningPool.getInstance().getTemperature(getActivity())) + "°F");
			/* 发送单位改变广播 */
			SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.UNIT_CHANGE");
			break;
		}
	}

	private void changeUnitView(String unit) {
		display(unit);
	}

	/**
	 * Any value other than "C" highlights the F button; one button always gets the checked look
	 * and the other the unchecked look.
	 */
	private void display(String unit) {
		if (unit.equals("C")) {
			this.mUnitCView.setTextColor(Color.BLACK);
			this.mUnitCView.setBackgroundResource(R.drawable.unit_check_drawable);
			this.mUnitFView.setTextColor(getResources().getColor(R.color.color_app_normal));
			this.mUnitFView.setBackgroundResource(R.drawable.unit_no_check_drawable);
		} else {
			this.mUnitFView.setTextColor(Color.BLACK);
			this.mUnitFView.setBackgroundResource(R.drawable.unit_check_drawable);
			this.mUnitCView.setTextColor(getResources().getColor(R.color.color_app_normal));
			this.mUnitCView.setBackgroundResource(R.drawable.unit_no_check_drawable);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_set;
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	public interface OnSetItemChickCallBack {
		public void startSetItem(String name);
	}
}
