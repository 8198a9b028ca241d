/*
 * Lets the user pick a temperature on three digit wheels: a sign-or-hundreds wheel, a tens wheel
 * and a ones wheel. Their labels are joined and parsed as one integer. initView builds the wheel
 * lists for the unit read from RunningPool and hooks one shared scroll listener to all three
 * wheels. initData then places the wheels from the stored value, which is kept in Celsius and
 * converted to Fahrenheit for display when needed. Each finished scroll runs judge, which pulls
 * out-of-range readings back inside the unit's limits, saves the clamped value as Celsius and
 * broadcasts a change.
 */
package com.evsavo.project.ui.fragment.set;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.ezonwatch.android4g2.widget.wheel.OnWheelScrollListener;
import com.ezonwatch.android4g2.widget.wheel.WheelView;
import com.ezonwatch.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 温度设置界面
 */
public class TemperatureFragment extends BaseFragment {

	/** 百位 */
	private WheelView mWheelViewHundred;

	/** 十位 */
	private WheelView mWheelViewTen;

	/** 个位 */
	private WheelView mWheelViewOne;

	/** 百位数据源 */
	private List<String> mHundreds;

	/** 十位数据源 */
	private List<String> mTens;

	/** 个位数据源 */
	private List<String> mOnes;

	/** 温度单位 */
	private String temUnit;

	/** 温度单位显示 */
	private TextView mTemUnitView;

	/** 摄氏度最高温 */
	private final int MAX_C_TEMPERATURE = 300;

	/** 摄氏度最低温 */
	private final int MIN_C_TEMPERATURE = -25;

	/** 华氏度最高温 */
	private final int MAX_F_TEMPERATURE = 572;

	/** 华氏度最低温 */
	private final int MIN_F_TEMPERATURE = -13;

	@Override
	protected int getLayoutId() {

		// The layout must supply the three wheel views and the unit text view that initView looks
		// up by id.
		return R.layout.layout_temperature;
	}

	@Override
	protected void initView(View view) {

		mWheelViewHundred = (WheelView) view.findViewById(R.id.wheel_view_hundred);
		mWheelViewTen = (WheelView) view.findViewById(R.id.wheel_view_ten);
		mWheelViewOne = (WheelView) view.findViewById(R.id.wheel_view_one);
		mTemUnitView = (TextView) view.findViewById(R.id.tem_unit_text);

		mHundreds = new ArrayList<>();
		mTens = new ArrayList<>();
		mOnes = new ArrayList<>();

		//摄氏度
		if(isCTemp()) {
			// Index 0 is "-", so the first wheel also carries the sign, and a positive hundreds
			// digit d sits at index d+1, which initData relies on. Celsius stops at "3" because
			// the limit is 300.
			mHundreds.add("-");
			mHundreds.add("0");
			mHundreds.add("1");
			mHundreds.add("2");
			mHundreds.add("3");
		} else {//华氏度
			// Fahrenheit needs hundreds up to "5" for 572; "6" is offered as well, and judge pulls
			// any 6xx reading back to 572.
			mHundreds.add("-");
			mHundreds.add("0");
			mHundreds.add("1");
			mHundreds.add("2");
			mHundreds.add("3");
			mHundreds.add("4");
			mHundreds.add("5");
			mHundreds.add("6");
		}
		// Tens and ones hold "0".."9", so each item's index equals its digit.
		for (int i = 0; i < 10; i++) {

			mTens.add(String.valueOf(i));
			mOnes.add(String.valueOf(i));
		}

		mWheelViewHundred.setViewAdapter(new TextWheelAdapter(
				getActivity(), mHundreds, "%s"));
		mWheelViewTen.setViewAdapter(new TextWheelAdapter(
				getActivity(), mTens, "%s"));
		mWheelViewOne.setViewAdapter(new TextWheelAdapter(
				getActivity(), mOnes, "%s"));
		
		// One listener serves all three wheels, so any wheel settling re-checks and saves the
		// whole value.
		final OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				judge();
			}
		};

		mWheelViewHundred.addScrollingListener(scrolledListener);
		mWheelViewTen.addScrollingListener(scrolledListener);
		mWheelViewOne.addScrollingListener(scrolledListener);

		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text),
				false);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(
				getActivity(), ""));
		setActionBarLeftOnChickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * <p>Description: 判断越界</p>
	 */
	private void judge() {
		// Joining the three labels gives a signed number string, e.g. "-","2","5" gives "-25" and
		// "0","4","2" gives "042", which parses to 42.
		int currTemp = Integer.parseInt(mHundreds.get(mWheelViewHundred
				.getCurrentItem())
				+ mTens.get(mWheelViewTen.getCurrentItem())
				+ mOnes.get(mWheelViewOne
						.getCurrentItem()));
		
		int maxTemp ;
		int minTemp ;
		if(isCTemp()) {//摄氏度
			maxTemp = MAX_C_TEMPERATURE ;
			minTemp = MIN_C_TEMPERATURE ;
			// A reading of 300 or more can only come from "3" on the first wheel. The tens and
			// ones lists then shrink to a single "0" and get new adapters, so 300 is the only
			// value reachable there; e.g. 3,5,7 becomes 300.
			if (currTemp >= MAX_C_TEMPERATURE) {
				mWheelViewHundred.setCurrentItem(mHundreds.size() - 1, true);
				mTens.clear();
				mTens.add("0");
				mWheelViewTen.setViewAdapter(new TextWheelAdapter(getActivity(), mTens, "%s"));
				mWheelViewTen.setCurrentItem(0);
				
				mOnes.clear();
				mOnes.add("0");
				mWheelViewOne.setViewAdapter(new TextWheelAdapter(getActivity(), mOnes, "%s"));
				mWheelViewOne.setCurrentItem(0);
			} else if (currTemp < MIN_C_TEMPERATURE) {
				// Below -25 means "-" with tens above 2, or tens 2 with ones above 5; moving tens
				// to 2 and ones to 5 gives -25, e.g. -29 becomes -25.
				mWheelViewTen.setCurrentItem(2, true);
				mWheelViewOne.setCurrentItem(5, true);
			} else {
				// Once the value is back in range, e.g. after the first wheel moves off "3", lists
				// left holding one "0" by the 300 case are refilled to 0..9 and their wheels reset
				// to item 0.
				if(mTens.size() == 1) {
					for (int i=1 ; i<10 ; i++) {
						mTens.add(""+i) ;
					}
					mWheelViewTen.setViewAdapter(new TextWheelAdapter(getActivity(), mTens, "%s"));
					mWheelViewTen.setCurrentItem(0,true) ;
				} 
				if(mOnes.size() == 1) {
					for (int i=1 ; i<10 ; i++) {
						mOnes.add(""+i) ;
					}
					mWheelViewOne.setViewAdapter(new TextWheelAdapter(getActivity(), mOnes, "%s"));
					mWheelViewOne.setCurrentItem(0,true) ;
				}
			}
		} else {//华氏度
			maxTemp = MAX_F_TEMPERATURE ;
			minTemp = MIN_F_TEMPERATURE ;
			// First-wheel digits sit at index minus one, so items 6,7,2 read "5","7","2" = 572 and
			// items 0,1,3 read "-","1","3" = -13.
			if (currTemp > MAX_F_TEMPERATURE) {
				mWheelViewHundred.setCurrentItem(6, true);
				mWheelViewTen.setCurrentItem(7, true);
				mWheelViewOne.setCurrentItem(2, true);
			} else if (currTemp < MIN_F_TEMPERATURE) {
				mWheelViewHundred.setCurrentItem(0, true);
				mWheelViewTen.setCurrentItem(1, true);
				mWheelViewOne.setCurrentItem(3, true);
			}
		}
		
		
		// The wheels are read again and clamped once more, so the saved value is never outside
		// minTemp..maxTemp, whatever the wheels now report.
		int currentTemp = Integer.parseInt(mHundreds.get(mWheelViewHundred
				.getCurrentItem())
				+ mTens.get(mWheelViewTen.getCurrentItem())
				+ mOnes.get(mWheelViewOne
						.getCurrentItem()));
		if(currentTemp > maxTemp) {
			currentTemp = maxTemp ;
		} else if(currentTemp < minTemp) {
			currentTemp = minTemp ;
		}
		Log.v("bbq", "curr temp:"+currentTemp) ;
		// Storage is always in Celsius; a Fahrenheit reading is converted before saving.
		RunningPool.getInstance().setTemperature(getActivity(), isCTemp()?currentTemp:TemperatureUtils.fahrenheitToCentigrade(currentTemp));

		// Sent after every finished scroll, even when nothing was clamped or changed.
		SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.TEMP_CHANGE");
	}

	/**
	 * <p>Description: 是否是摄氏度</p>
	 */
	private boolean isCTemp() {
		// Celsius only when the stored unit is exactly "C"; any other value, including null, is
		// treated as Fahrenheit.
		return "C".equals(RunningPool.getInstance().getTemUnix(getActivity()));
	}

	/**
	 * Relies on initView having run first, since it uses the views and lists bound there.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		temUnit = "°" + RunningPool.getInstance().getTemUnix(getActivity());
		mTemUnitView.setText(temUnit);

		// ----------- 初始化当前温度
		int temperature = RunningPool.getInstance().getTemperature(getActivity());//都转成摄氏度了
		// The stored value is Celsius, so in Fahrenheit mode it is converted back before placing
		// the wheels.
		if(!isCTemp()) { //摄氏度转华，用于显示对应的位置
			temperature = TemperatureUtils.centigradeToFahrenheit(temperature);
		}
				
		
		// A negative value puts "-" on the first wheel and splits the magnitude, e.g. -13 gives
		// items 0,1,3; this assumes a magnitude below 100.
		if (temperature < 0) {// 温度为负数
			mWheelViewHundred.setCurrentItem(0);
			mWheelViewTen.setCurrentItem(Math.abs(temperature) / 10);
			mWheelViewOne.setCurrentItem(Math.abs(temperature) % 10);
		} else {
			// The index shifts by one to skip "-", e.g. 257 gives first-wheel index 3 ("2"), tens
			// 5, ones 7.
			mWheelViewHundred.setCurrentItem(temperature / 100 + 1);
			mWheelViewTen.setCurrentItem((temperature % 100) / 10);
			mWheelViewOne.setCurrentItem(temperature % 10);
		}

	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}
	
	
}
