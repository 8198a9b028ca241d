/*
 * Lets the user set a time on hour, minute and second wheels and stores it through RunningPool as
 * an "hour,minute,second" string of unpadded numbers. initView fills the wheels so each item's
 * index equals its number, and it wires one scroll listener to all three. initData restores the
 * wheel positions from the stored string. Every finished scroll saves the value and broadcasts
 * TIME_CHANGE.
 */
package com.evsavo.project.ui.fragment.set;

import android.os.Bundle;
import android.view.View;

import com.evsavo.project.R;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;
import com.ezonwatch.android4g2.widget.wheel.OnWheelScrollListener;
import com.ezonwatch.android4g2.widget.wheel.WheelView;
import com.ezonwatch.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeFragment extends BaseFragment{

	/**
	 * 小时
	 */
	private WheelView mWheelViewHour;

	/**
	 * 分
	 */
	private WheelView mWheelViewMinute;

	/**
	 * 秒
	 */
	private WheelView mWheelViewSecond;
	
	/**
	 * 小时数据源
	 */
	private List<String> mHours;
	
	/**
	 * 分数据源，0-59
	 */
	private List<String> mMinutes;
	
	/**
	 * 秒数据源，0-59
	 */
	private List<String> mSeconds;

	@Override
	protected int getLayoutId() {
		
		return R.layout.layout_time;
	}

	@Override
	protected void initView(View view) {
		
		mWheelViewHour = (WheelView) view.findViewById(R.id.wheel_view_hour);
		mWheelViewMinute = (WheelView) view.findViewById(R.id.wheel_view_minute);
		mWheelViewSecond = (WheelView) view.findViewById(R.id.wheel_view_second);
		
		mHours = new ArrayList<>() ;
		mMinutes = new ArrayList<>() ;
		mSeconds = new ArrayList<>() ;
		
		// Labels are unpadded ("0".."23"), matching the form that save writes and initData looks
		// up.
		for (int i = 0; i < 24; i ++) {
			
			mHours.add(String.valueOf(i));
		}
		for (int i = 0; i < 60; i++) {
			
			mMinutes.add(String.valueOf(i));
			mSeconds.add(String.valueOf(i));
		}
		
		mWheelViewHour.setViewAdapter(new TextWheelAdapter(getActivity(), mHours, "%s"));
		mWheelViewMinute.setViewAdapter(new TextWheelAdapter(getActivity(), mMinutes, "%s"));
		mWheelViewSecond.setViewAdapter(new TextWheelAdapter(getActivity(), mSeconds, "%s"));

		// One listener is shared by the three wheels, so any wheel settling saves all three values
		// together.
		final OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				save();
			}
		};

		mWheelViewHour.addScrollingListener(scrolledListener);
		mWheelViewMinute.addScrollingListener(scrolledListener);
		mWheelViewSecond.addScrollingListener(scrolledListener);

		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), ""));
		setActionBarLeftOnChickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		String time = RunningPool.getInstance().getTime(getActivity());
		// Expects at least three comma-separated parts. A part not found in its list, such as a
		// zero-padded "05", gives indexOf -1, and that wheel falls back to item 0.
		String [] times = time.split(",");
		int hour = mHours.indexOf(times[0]) ;
		int min = mMinutes.indexOf(times[1]) ;
		int second = mSeconds.indexOf(times[2]) ;

		mWheelViewHour.setCurrentItem(hour==-1?0:hour);
		mWheelViewMinute.setCurrentItem(min==-1?0:min);
		mWheelViewSecond.setCurrentItem(second==-1?0:second);
		
		
		
	}

	/**
	 * 保存设置
	 */
	private void save() {
		
		// Each index equals its value, so these labels are the selected numbers, e.g. items 8,5,0
		// save "8,5,0".
		String hour = mHours.get(mWheelViewHour.getCurrentItem());
		String minute = mMinutes.get(mWheelViewMinute.getCurrentItem());
		String second = mSeconds.get(mWheelViewSecond.getCurrentItem());
		
		RunningPool.getInstance().setTime(getActivity(), hour + "," + minute +","+second);

		// Sent on every finished scroll, even if the time did not change.
		SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.TIME_CHANGE");
	}
	
	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
