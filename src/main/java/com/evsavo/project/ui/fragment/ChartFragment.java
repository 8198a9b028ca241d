/*
 * Shows a scrolling temperature chart and the current reading, fed by a temperature listener
 * registered on the application object. The listener is added in initData and removed in
 * onDestroy. onInit loads the history into the chart and onNewTemp passes each new reading to it,
 * and both update the reading text.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.MainApplication.OnTempChangeListener;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.view.ScrollChartView;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;

import java.util.List;

public class ChartFragment extends BaseFragment {

	private ScrollChartView mChartView;
	private TextView mTempTextView;

	@Override
	protected void initView(View view) {
		mChartView = (ScrollChartView) view.findViewById(R.id.chart_view);
		mTempTextView=(TextView)view.findViewById(R.id.chart_cur_temp);
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.chart_title_text));
		
		setActionBarLeftOnChickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Registered after initView has run, so callbacks can reach mChartView and mTempTextView.
	 */
	@Override
	protected void initData(Bundle bundle) {
		((MainApplication)getActivity().getApplication()).regOnTempChangeListener(tempChangeListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		((MainApplication)getActivity().getApplication()).removeOnTempChangeListener(tempChangeListener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_chart;
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}
	
	private OnTempChangeListener tempChangeListener=new OnTempChangeListener() {
		
		@Override
		public void onNewTemp(TempInfo info) {
			// Ignores callbacks that arrive before initView has found the chart.
			if(mChartView!=null){
				Log.e("ChartFragment", "onNewTemp:"+info.getTemp());
				mChartView.setTemperature(info);
				// Picks the Celsius value when the unit string is "C" and the Fahrenheit one
				// otherwise, then appends "°" and the unit; with unit "C" and getTemp 25 the text
				// reads 25°C.
				mTempTextView.setText(("C".equals(RunningPool.getInstance().getTemUnix(getActivity()))?info.getTemp():info.getFtemp())+"°"+RunningPool.getInstance().getTemUnix(getActivity()));
			}
		}

		@Override
		public void onInit(List<TempInfo> temps) {
			// An empty history leaves the chart and text as they are.
			if(temps.size()==0)
				return;
			if(mChartView!=null){
				mChartView.setTemperatures(temps);
				// The last entry of the list feeds the current-reading text.
				TempInfo info=temps.get(temps.size()-1);
				mTempTextView.setText(("C".equals(RunningPool.getInstance().getTemUnix(getActivity()))?info.getTemp():info.getFtemp())+"°"+RunningPool.getInstance().getTemUnix(getActivity()));
				onNewTemp(temps.get(temps.size()-1));
			}
		}
	};

}
