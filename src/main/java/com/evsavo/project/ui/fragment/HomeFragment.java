/*
 * Runs the home screen of a temperature and timer monitor, with three modes (record, temperature,
 * countdown) shown in one shared set of widgets and picked from a drop-down popup. Each mode owns
 * a holder that counts seconds on a java.util.Timer and posts codes to a main-looper Handler: 0
 * redraws the time text, 1 redraws the whole view, 2 clears the current reading. Broadcasts from
 * settings screens reload holder targets from RunningPool and push alert values to the BLE device.
 * Device readings arrive through the request callback into changeTempAndUnit, and each redraw then
 * checks whether a target was reached and opens TaskCompletedActivity. initView must run first,
 * since it builds the holders and the handler.
 */
package com.evsavo.project.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.PairActivity;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.ui.view.GradientTextView;
import com.evsavo.project.ui.view.MyProgressView;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.evsavo.project.utils.bitmap.BitmapUtils;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.BluetoothLERequest;
import com.zalvelio.bbq.ble.action.entity.TempHolder;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the four views registered in initView; the action bar buttons and popup rows
 * use their own listeners.
 */
public class HomeFragment extends BaseFragment implements OnClickListener{
	/**
	 * Selects which holder the shared text, progress view and start button display.
	 */
	private enum MenuType{
		Record,
		Temperature,
		Time
	}
	/**
	 * Sentinel for "no reading": resetCurrTemp stores it and startPage tests for it. Any target
	 * above -999 is not reached while it is stored.
	 */
	private static final int TEMP_DEFAULT = -999;
	/**
	 * Null until initView calls switchMenuLayout(Record); the refresh methods switch on it, and a
	 * switch on null throws NullPointerException.
	 */
	private MenuType mMenuType = null;
	private View mMenuPopAuchor ;
	private PopupWindow mMenuPop;
	private TextView mMenuText;
	private TextView mRecordText;
	private TextView mParamsText;
	private Button mStartBtn;
	private View mProgress;
	private  MyProgressView mProgressView;
	private TextView main_cur_time;
	private TextView currTemp;
	private TextView currUnit;
	private GradientTextView gradientTextView;
	private Handler mHandler;
	/**
	 * Each branch reloads one setting. The final reflashView runs after every action this receiver
	 * gets.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.evsavo.project.RECORD_CHANGE".equals(intent.getAction())){
				updateRecordDefaultSet();
				
				
			     
			     // Holder targets are stored in Celsius, so the alert sent to the device is
			     // converted with TemperatureUtils when the unit is not C.
			     if(recodeHolder.isStarted){
	                    int temp = isCTemp()?recodeHolder.temp:TemperatureUtils.centigradeToFahrenheit(recodeHolder.temp);
	                    setTempAlert(temp);
		    	     }
			    
			}else if("com.evsavo.project.TEMP_CHANGE".equals(intent.getAction())){
				updateTempDefaultSet();
				if(tempHolder.isStarted){
                    int temp = isCTemp()?tempHolder.temp:TemperatureUtils.centigradeToFahrenheit(tempHolder.temp);
                    setTempAlert(temp);
	    	     }
			}else if("com.evsavo.project.UNIT_CHANGE".equals(intent.getAction())){
				updateUnit();
				// The device is told the new unit and the current alert only while the channel is
				// writable; the reply is ignored.
				if(BLEManager.getInstance().isChannelWriteEnable()){
		    		BluetoothLERequest.changeUnit(currTempUnit.equals("C"), getCurrAlertValue(), new OnBleRequestCallback<Boolean>() {

						@Override
						public void onCallback(int state, Boolean data) {
							
						}
					});
		    	}
				
			}else if("com.evsavo.project.TIME_CHANGE".equals(intent.getAction())){
				updateTimerCountDefaultSet();
			}
			
			reflashView();
			
		}
	};
	/**
	 * One-shot 5 second timer armed on disconnect; it resets the shown reading if no data arrives
	 * first.
	 */
	private Timer unConnectTimer;
	/**
	 * Keeps TaskCompletedActivity from being opened more than once; only taskStopCheck clears it.
	 */
	private boolean isCallTaskComplete = false;
	/**
	 * Last reading in the unit the device reported, compared against targets in
	 * checkCompletedPage.
	 */
	private int currTempInt = TEMP_DEFAULT;
	@Override
	protected int getLayoutId() {
		return R.layout.layout_home;
	}
	@Override
	protected void initView(View view) {
		mRecordText = (TextView)view.findViewById(R.id.main_record_name_text);
		currTemp = (TextView)view.findViewById(R.id.tv_curr_temp);
		currUnit = (TextView)view.findViewById(R.id.tv_curr_unit);
		mParamsText = (TextView)view.findViewById(R.id.main_record_params);
		
		mStartBtn = (Button)view.findViewById(R.id.main_start_time_btn);
		
		mProgress = view.findViewById(R.id.main_progress);
		mProgressView = (MyProgressView)view.findViewById(R.id.main_progress_view);
		main_cur_time = (TextView)view.findViewById(R.id.main_cur_time);
		
		mProgress.setOnClickListener(this);
		mRecordText.setOnClickListener(this);
		mParamsText.setOnClickListener(this);
		mStartBtn.setOnClickListener(this);
		
		setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
		
    	
    	// The BLE icon animates while no writable channel exists and stops on connect; tapping it
    	// opens PairActivity.
    	gradientTextView = new GradientTextView(getActivity());
    	gradientTextView.setImageBitmap(BitmapUtils.loadBitmapRes(getActivity(), R.drawable.icon_ble));
    	gradientTextView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	setActionBarRight(gradientTextView);
    	
    	gradientTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(getActivity(),PairActivity.class);
			    startActivity(intent);
			}
		});
		
		setActionBarLeftOnChickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showOrHideMenu();
			}
		});
    	
		View middle = createMiddleLayout();
    	setActionBarMiddle(middle);
    	
    	// Caches currTempUnit and sets the unit label; its reload of the holders runs only when
    	// isCreated is true.
    	updateUnit();
    	IntentFilter filter = new IntentFilter();
		filter.addAction("com.evsavo.project.RECORD_CHANGE");
		filter.addAction("com.evsavo.project.TEMP_CHANGE");
		filter.addAction("com.evsavo.project.UNIT_CHANGE");
		filter.addAction("com.evsavo.project.TIME_CHANGE");
		getActivity().registerReceiver(changeReceiver, filter);
		
		initDeviceConnectListener();
		
		recodeHolder = new StateHolder();
		tempHolder = new StateHolder();
		timerCountHolder = new TimeCountHolder();
		// mMenuType is still null here, so these loads fill the holders without redrawing;
		// switchMenuLayout then draws once.
		updateRecordDefaultSet();
		updateTempDefaultSet();
		updateTimerCountDefaultSet();
		
		switchMenuLayout(MenuType.Record);
		
		// Timer callbacks run on background threads, so every view change is routed through this
		// main-looper handler.
		mHandler = new Handler(getActivity().getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// Messages posted after onDestroy, including those sent by the stop() calls there,
				// are dropped.
				if(isDestory){
					return ;
				}
				switch (msg.what) {
				case 0:
					reflashCountTimeView();
					break;
				case 1:
					reflashView();
					break;
				case 2:
					resetCurrTemp();
					break;
				}
			}
		};
		
		if(!BLEManager.getInstance().isChannelWriteEnable()){
			if(gradientTextView != null){
				gradientTextView.start();
			}
		}
	}
	/**
	 * Record and temperature modes show elapsed time; countdown mode shows remaining time (temp
	 * minus time). Elapsed minutes are not split into hours, so 6000 seconds shows 100 minutes.
	 */
	private void reflashCountTimeView(){
		String minStr = null;
		String secStr = null;
		switch (mMenuType) {
		case Record:
			int minR = recodeHolder.time/60;
			int secR = recodeHolder.time%60;
			minStr = minR < 10 ? "0" + minR : minR+"";
			secStr = secR < 10 ? "0"+secR : secR+"";
			main_cur_time.setText(getString(R.string.main_curr_time_format, minStr,secStr));
			break;
		case Temperature:
			int minT = tempHolder.time/60;
			int secT = tempHolder.time%60;
			minStr = minT < 10 ? "0" + minT : minT+"";
			secStr = secT < 10 ? "0"+secT : secT+"";
			main_cur_time.setText(getString(R.string.main_curr_time_format, minStr,secStr));
			break;
		case Time:
			// Example: temp 3725, time 0 gives hour 1, minutes 2, seconds 5, shown as "01
			// <hour>02" and "05". Math.max turns a negative remainder into 0.
			int hour = Math.max(0, (timerCountHolder.temp-timerCountHolder.time)/60/60);
			int minTC = Math.max(0, (timerCountHolder.temp-timerCountHolder.time)/60 % 60);
			int secTC = Math.max(0, (timerCountHolder.temp-timerCountHolder.time) % 60);
			minStr = minTC < 10 ? "0" + minTC : minTC+"";
			if(hour > 0){
				minStr = (hour<10?"0"+hour:hour+"") + " "+ getString(R.string.set_time_hour)+minStr;
			}
			secStr = secTC < 10 ? "0"+secTC : secTC+"";
			main_cur_time.setText(getString(R.string.main_curr_rever_time_format, minStr,secStr));
			break;
		}
	}
	/**
	 * Uses the first enabled entry's temperature as the target; if none is enabled, the previous
	 * target stays. For default records the name is a string resource id parsed with
	 * Integer.valueOf plus the entry name.
	 */
	private void updateRecordDefaultSet(){
		RecordInfo recordInfo = RunningPool.getInstance().getRecordInfo();
    	recodeHolder.name = recordInfo.getName();
    	Log.d("bbq", "档案名称:"+recodeHolder.name);
    	for (RecordEntry entry : recordInfo.getRecordEntrys()) {
			if(entry.getEnable() == 1){
				recodeHolder.temp = entry.getTemperatureValue();
				if(recordInfo.isDefault()){
					recodeHolder.name = getResources().getString(Integer.valueOf(recordInfo.getNameDisplay()))+"\n"+entry.getNameStr();
				}
				break;
			}
		}
    	if(mMenuType == MenuType.Record){
			reflashRecord();
		}
	}
	/**
	 * Reads the unit from RunningPool on each call rather than using the cached currTempUnit.
	 */
	private boolean isCTemp(){
		return "C".equals(RunningPool.getInstance().getTemUnix(getActivity()));
	}
	private void updateTempDefaultSet(){
		int temperature = RunningPool.getInstance().getTemperature(getActivity());
		tempHolder.temp = temperature;
		if(mMenuType == MenuType.Temperature){
			reflashTemp();
		}
	}
	private void updateTimerCountDefaultSet(){
		// getTimeToSecond returns a long that is narrowed to int here.
		timerCountHolder.temp = (int)RunningPool.getInstance().getTimeToSecond(getActivity());
		System.out.println("timerCountHolder.temp:"+timerCountHolder.temp);
		// Countdown mode also redraws the remaining-time text, since the total changed.
		if(mMenuType == MenuType.Time){
			reflashTime();
			reflashCountTimeView();
		}
	}
	
	@Override
    protected boolean isActionBar() {
        return true;
    }
	
	/**
	 * Set in onDestroy and checked by the handler.
	 */
	private boolean isDestory = false;
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestory = true;
		// The holder stop() calls below post message 1 again; the isDestory flag makes the handler
		// drop it.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		recodeHolder.stop();
		tempHolder.stop();
		timerCountHolder.stop();
		getActivity().unregisterReceiver(changeReceiver);
		BLEManager.getInstance().removeGlobalListener(mOnDeviceConnectListener);
	}
	/**
	 * temp is the target in Celsius for record and temperature modes and the total seconds for the
	 * countdown. time counts ticks. done marks that the completion screen was requested.
	 */
	private class StateHolder{
		long startTime;
		int temp;
		String unit;
		String name;
		Timer timer;
		boolean done = false;
		int time;
		boolean isStarted = false;
		/**
		 * Resets the counters and starts ticking. The timer fires right away (delay 0), then once
		 * per second.
		 */
		public void start(){
			done = false;
			isStarted = true;
			time = 0;
			startTime = System.currentTimeMillis();
			startTimer();
		}
		/**
		 * Also posts a full redraw so the button and progress view leave the running state.
		 */
		public void stop(){
			time = 0;
			isStarted = false;
			stopTimer();
			mHandler.sendEmptyMessage(1);
		}
		// Both the main thread and the timer's own thread stop it.
		private synchronized void stopTimer(){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
		protected void startTimer(){
			// Cancels any existing timer first so restarting never leaves two timers ticking.
			stopTimer();
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					onTimeChange();
				}
			}, 0, 1000);
		}
		/**
		 * Runs on the timer thread: posts a time-text redraw, then counts one second.
		 */
		protected void onTimeChange(){
			mHandler.sendEmptyMessage(0);
			time++;
		}
	}
	/**
	 * temp holds the countdown length in seconds, and completion is tracked in isCompleted.
	 */
	private class TimeCountHolder extends StateHolder{
		boolean isCompleted = false;
		@Override
		public void start() {
			isCompleted = false;
			super.start();
		}
		
		@Override
		protected void onTimeChange() {
			// Handles a total of 0 or less: stops on the first tick without counting. super.stop()
			// is used so the override's reset of isCompleted does not run.
			if(time >= temp){
				super.stop();
				isCompleted = true;
				showTimeCompleteActivity();
				return;
			}
			// Example with temp 3: ticks at 0, 1 and 2 seconds raise time to 1, 2, 3, and the
			// third tick completes. So completion comes temp-1 seconds after start.
			mHandler.sendEmptyMessage(1);
			time++;
			if(time >= temp){
				super.stop();
				isCompleted = true;
				showTimeCompleteActivity();
			}
		}
		
		@Override
		public void stop() {
			super.stop();
			isCompleted = false;
			mHandler.sendEmptyMessage(0);
			mHandler.sendEmptyMessage(1);
		}
		
	}
	private StateHolder recodeHolder;
	private StateHolder tempHolder;
	private TimeCountHolder timerCountHolder;
	
    private View createMiddleLayout() {
    	// This inflated title view is both the action bar's middle content and the popup's anchor.
    	mMenuPopAuchor = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_middle, null);
    	
    	mMenuText = (TextView)mMenuPopAuchor.findViewById(R.id.main_middle_text);
    	mMenuText.setText(R.string.main_pop_record_text);
    	
    	mMenuPopAuchor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenuPop();
			}
		});
    	
    	return mMenuPopAuchor;
    }
	@Override
	protected void initData(Bundle data) {
		
		updateUnit();
	}

	private void updateUnit(){
		// currTempUnit drives the unit label and is compared in changeTempAndUnit with the unit
		// the device reports.
		currTempUnit = RunningPool.getInstance().getTemUnix(getActivity());
		currUnit.setText("°"+currTempUnit);
		
		// Reloads the targets so their displayed values use the new unit.
		if(isCreated){
			updateRecordDefaultSet();
			updateTempDefaultSet();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	private String currTempUnit;
	
	@Override
	public void onClick(View v) {
		// The start button toggles the holder of the current mode. Record and temperature also
		// start or stop the device session, while the countdown does not touch the device.
		switch (v.getId()) {
		case R.id.main_record_name_text:
			showItem(ItemActivity.SET_RECORD);
            break;
		case R.id.main_record_params:
			switch (mMenuType) {
			case Record:
				showItem(ItemActivity.SET_RECORD);
	            break;
			case Temperature:
				showItem(ItemActivity.SET_TEMPERATURE);
	            break;
			case Time:
				showItem(ItemActivity.SET_TIME);
	            break;
			}
			break;
		case R.id.main_progress:
			// The chart opens only while a temperature-driven mode is running.
			if(recodeHolder.isStarted || tempHolder.isStarted){
				showItem(ItemActivity.MAIN_CHART);
			}
			
			break;
		case R.id.main_start_time_btn:
			switch (mMenuType) {
			case Record:
				if(recodeHolder.isStarted){
					mStartBtn.setText(R.string.main_start_time_text);
					recodeHolder.stop();
					stopPage();
				}else{
					mStartBtn.setText(R.string.main_stop_time_text);
					recodeHolder.start();
					startPage();
				}
				break;
			case Temperature:
				if(tempHolder.isStarted){
					mStartBtn.setText(R.string.main_start_time_text);
					tempHolder.stop();
					stopPage();
				}else{
					mStartBtn.setText(R.string.main_stop_time_text);
					tempHolder.start();
			    	startPage();
				}
				break;
			case Time:
				if(timerCountHolder.isStarted){
					mStartBtn.setText(R.string.main_start_time_text);
					timerCountHolder.stop();
				}else{
					mStartBtn.setText(R.string.main_stop_time_text);
					timerCountHolder.start();
				}
				break;
			}
			break;
		}
	}

	private void showItem(String item){
		Intent intent = new Intent(getActivity(), ItemActivity.class);
    	// FLAG_ACTIVITY_NEW_TASK is set on every item screen started from here.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra(ItemActivity.KEY_ITEM, item);
    	startActivity(intent);
	}
	/**
	 * The popup is built once and reused. It is as wide as the measured fragment view, 50dp tall,
	 * and shown 10dp below the title view.
	 */
	private void showMenuPop(){
		if(mMenuPop == null){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_menu_pop, null);
			
			view.findViewById(R.id.main_pop_record).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchMenuLayout(MenuType.Record);
					cancelMenuPop();
					
					
					// Switching modes resends the alert so the device follows the newly shown
					// target.
					if(recodeHolder.isStarted){
						int temp = isCTemp()?recodeHolder.temp:TemperatureUtils.centigradeToFahrenheit(recodeHolder.temp);
						setTempAlert(temp);
		    	     }
					
				}
			});
			view.findViewById(R.id.main_pop_temperature).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchMenuLayout(MenuType.Temperature);
					cancelMenuPop();
					if(tempHolder.isStarted){
	                    int temp = isCTemp()?tempHolder.temp:TemperatureUtils.centigradeToFahrenheit(tempHolder.temp);
	                    setTempAlert(temp);
	         	    }
				}
			});
			view.findViewById(R.id.main_pop_time).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchMenuLayout(MenuType.Time);
					cancelMenuPop();
				}
			});
			mMenuPop = new PopupWindow(view,fragment.getMeasuredWidth(), ViewUtils.dip2px(getActivity(), 50));
			mMenuPop.setBackgroundDrawable(new BitmapDrawable());
			mMenuPop.setOutsideTouchable(false);
			mMenuPop.setFocusable(true);
		}
		Log.v("bbq", "width:"+mMenuPopAuchor.getLayoutParams().width);
		mMenuPop.showAsDropDown(mMenuPopAuchor, 0, ViewUtils.dip2px(getActivity(), 10));
	}
	private void cancelMenuPop(){
		if(mMenuPop != null && mMenuPop.isShowing())
			mMenuPop.dismiss();
	}
	/**
	 * Progress total is the target in the display unit. While stopped, Integer.MIN_VALUE is passed
	 * instead of a reading.
	 */
	private void reflashRecord(){
		mRecordText.setVisibility(View.VISIBLE);
		mRecordText.setText(recodeHolder.name);
    	mMenuText.setText(R.string.main_pop_record_text);
    	mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_temperature, 0, 0, 0);
    	int temp = isCTemp()?recodeHolder.temp:TemperatureUtils.centigradeToFahrenheit(recodeHolder.temp);
    	mParamsText.setText(temp+"°"+currTempUnit);
    	mProgressView.setTotalTemperature(temp);
    	mProgressView.setProgress(recodeHolder.isStarted?currTempInt:Integer.MIN_VALUE);
    	mStartBtn.setText(recodeHolder.isStarted?R.string.main_stop_time_text:R.string.main_start_time_text);
		
	}
	private void reflashTemp(){
		mRecordText.setVisibility(View.INVISIBLE);
    	mMenuText.setText(R.string.main_pop_temperature_text);
    	mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_temperature, 0, 0, 0);
    	int temp = isCTemp()?tempHolder.temp:TemperatureUtils.centigradeToFahrenheit(tempHolder.temp);
    	mParamsText.setText(temp+"°"+currTempUnit);
    	mProgressView.setTotalTemperature(temp);
    	mProgressView.setProgress(tempHolder.isStarted?currTempInt:Integer.MIN_VALUE);
    	mStartBtn.setText(tempHolder.isStarted?R.string.main_stop_time_text:R.string.main_start_time_text);
	}
	/**
	 * Example: 3725 seconds gives "01<hr>02<min> 05<sec>"; 125 gives "02<min> 05<sec>" with no
	 * hour part.
	 */
	private void reflashTime(){
		mRecordText.setVisibility(View.INVISIBLE);
    	mMenuText.setText(R.string.main_pop_time_text);
    	mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_time, 0, 0, 0);
    	int hour = timerCountHolder.temp/3600;
    	int min = timerCountHolder.temp%3600/60;
    	int sec = timerCountHolder.temp%60;
    	StringBuffer sb = new StringBuffer();
    	if(hour > 0){
    		if(hour<10) sb.append("0");
        	sb.append(hour).append(getString(R.string.main_pop_time_unit_hr));
    	}
    	if(min<10) sb.append("0");
    	sb.append(min).append(getString(R.string.main_pop_time_unit_min));
    	sb.append(" ");
    	if(sec<10) sb.append("0");
    	sb.append(sec).append(getString(R.string.main_pop_time_unit_sec));
    	mParamsText.setText(sb);
    	// A finished countdown shows 100 of 100 and keeps the stop label until taskStopCheck stops
    	// it.
    	if(timerCountHolder.isCompleted){
    		mProgressView.setTotalTemperature(100);
        	mProgressView.setProgress(100);
        	mStartBtn.setText(R.string.main_stop_time_text);
    	}else{
    		if(timerCountHolder.isStarted){
            	mProgressView.setTotalTemperature(timerCountHolder.temp);
            	mProgressView.setProgress(timerCountHolder.time);
            	mStartBtn.setText(R.string.main_stop_time_text);
        	}else{
        		mProgressView.setTotalTemperature(100);
            	mProgressView.setProgress(0);
            	mStartBtn.setText(R.string.main_start_time_text);
        	}
    	}
    	
	}
	
	
	private void switchMenuLayout(MenuType menuType){
		// Choosing the mode already shown does nothing.
		if(mMenuType == menuType){
			return;
		}
		mMenuType = menuType;
		//中间标题栏切换布局
		reflashView();
	}

	/**
	 * Order matters: the reading is reset while disconnected before checkCompletedPage runs, so a
	 * stale reading cannot complete a temperature target.
	 */
	private void reflashView() {
		switch (mMenuType) {
		case Record:
			reflashRecord();
			break;
		case Temperature:
			reflashTemp();
			break;
		case Time:
			reflashTime();
			break;
		}
		checkRetTempShow();
		reflashCountTimeView();
		checkCompletedPage();
	}
	/**
	 * Example: target 100 in C and a reading of 100 sets done and opens the completion screen.
	 * Later redraws skip it because done is set. A finished countdown retries on each redraw, and
	 * isCallTaskComplete blocks repeats.
	 */
	private void checkCompletedPage() {
		if(recodeHolder.isStarted && !recodeHolder.done){
			int maxTemp = isCTemp()?recodeHolder.temp:TemperatureUtils.centigradeToFahrenheit(recodeHolder.temp);
			if(currTempInt >= maxTemp){
				recodeHolder.done = true;
				showCompleteActivity();
			}
		}
	    if(tempHolder.isStarted && !tempHolder.done){
	    	int maxTemp = isCTemp()?tempHolder.temp:TemperatureUtils.centigradeToFahrenheit(tempHolder.temp);
	    	if(currTempInt >= maxTemp){
	    		showCompleteActivity();
	    		tempHolder.done=true;
			}
		}
	    if(timerCountHolder.isCompleted){
	    	showTimeCompleteActivity();
	    }
	}
	private void checkRetTempShow() {
		if(!BLEManager.getInstance().isChannelWriteEnable()){
			resetCurrTemp();
		}
	}
	
	/**
	 * Clears the completion guard and stops only the holders that finished, so a still-running
	 * mode keeps going.
	 */
	public void taskStopCheck() {
		isCallTaskComplete = false;
		if(recodeHolder.done){
			recodeHolder.stop();
		}
		if(tempHolder.done){
			tempHolder.stop();
		}
		if(timerCountHolder.isCompleted){
			timerCountHolder.stop();
		}
		
	}
	/**
	 * Opens the completion screen at most once until taskStopCheck resets the guard.
	 */
	private void showCompleteActivity(){
		if(isCallTaskComplete) return;
		isCallTaskComplete = true;
		startActivity(new Intent(getActivity(), TaskCompletedActivity.class));
    }
	/**
	 * Synchronized because the countdown calls it from the timer thread while redraws call it on
	 * the main thread.
	 */
	private synchronized void showTimeCompleteActivity(){
		if(isCallTaskComplete) return;
		isCallTaskComplete = true;
		Intent intent = new Intent(getActivity(), TaskCompletedActivity.class);
		String text = getResources().getString(R.string.main_time_taskcompleted);
		System.out.println("text :"+text);
    	intent.putExtra(TaskCompletedActivity.SHOW_TEXT, text);
    	startActivity(intent);
    }

	/**
	 * Stores the reading with a timestamp in the application; Ftemp is filled only when the device
	 * reports F. The value is shown as received, without conversion.
	 */
	public void changeTempAndUnit(int temp, String unit) {
	    TempInfo tempInfo = new TempInfo();
	    tempInfo.setTime(System.currentTimeMillis());
	    tempInfo.setTemp(temp);
	    tempInfo.setUnit(unit);
	    if ("F".equals(unit)) {
	        tempInfo.setFtemp(temp);
	    }

	    MainApplication application = (MainApplication)getActivity().getApplication();
	    application.addTemp(tempInfo);

		currTemp.setText(""+temp);
		currTempInt = temp;
		reflashView();
		
		// When the device's unit differs from the app's, the device is asked to switch to the
		// app's unit and alert.
		if(!unit.equals(currTempUnit)){
			if(BLEManager.getInstance().isChannelWriteEnable()){
        		BluetoothLERequest.changeUnit(currTempUnit.equals("C"), getCurrAlertValue(), new OnBleRequestCallback<Boolean>() {

					@Override
					public void onCallback(int state, Boolean data) {
						
					}
				});
        	}
		}
	}
	public void resetCurrTemp() {
		currTemp.setText("---");
		currTempInt = TEMP_DEFAULT;
	}

	/**
	 * True from the first start of a temperature-driven mode until stopPage sees both of those
	 * holders stopped.
	 */
	private boolean isDeviceStarted = false;
	private boolean isStarting(){
	    return isDeviceStarted;
	}
	/**
	 * If a device session already runs, only redraw and resend the alert. Otherwise redraw only
	 * when a reading exists, then request a reading if the device unit was already set, or send a
	 * full start.
	 */
	private void startPage(){
		if(isDeviceStarted){
		    reflashView();
		    setTempAlert();
		    return ;
		}
		isDeviceStarted = true;
	    if(currTempInt != TEMP_DEFAULT){
	        reflashView();
	    }
	    if (isSetDeviceUnit) {
	    	sendTemp();
	    } else {
	    	performDeviceStart();
	    }
	}
	/**
	 * Stored readings are cleared only when neither record nor temperature mode is still running.
	 */
	private void stopPage() {
	    if (!recodeHolder.isStarted && !tempHolder.isStarted) {
            isDeviceStarted = false;
            MainApplication.getInstance().clearTemps();
	    }
	    reflashView();
    }

    private void performDeviceStart() {
	    // Sends start with the current unit and alert; replies go to the shared callback.
	    if (BLEManager.getInstance().isChannelWriteEnable()) {
            int temp = getCurrAlertValue();
            BluetoothLERequest.start(isCTemp(), temp, callback);
        }
	}

    /**
     * A running temperature mode takes priority. Example in C: temperature target 80 running and
     * record target 100 gives 80.
     */
    private int getCurrAlertValue() {
        return (tempHolder.isStarted)?(isCTemp()?tempHolder.temp:TemperatureUtils.centigradeToFahrenheit(tempHolder.temp))
                :(isCTemp()?recodeHolder.temp:TemperatureUtils.centigradeToFahrenheit(recodeHolder.temp));
	}

    private void setTempAlert() {
	    if (BLEManager.getInstance().isChannelWriteEnable()) {
	        BluetoothLERequest.alertSet(getCurrAlertValue(), new OnBleRequestCallback<Boolean>() {

                @Override
                public void onCallback(int state, Boolean data) {
                }
            });
        }
	}

	/**
	 * Sends a given value instead of computing it from the running holders.
	 */
	private void setTempAlert(int alertValue) {
	    if (BLEManager.getInstance().isChannelWriteEnable()) {
            BluetoothLERequest.alertSet(alertValue, new OnBleRequestCallback<Boolean>() {

                @Override
                public void onCallback(int state, Boolean data) {
                }
            });
        }
	}

	/**
	 * Updates the alert, then asks for a reading delivered through the shared callback.
	 */
	private void sendTemp() {
	    if (BLEManager.getInstance().isChannelWriteEnable()) {
	        BluetoothLERequest.alertSet(getCurrAlertValue(), new OnBleRequestCallback<Boolean>() {

                @Override
                public void onCallback(int state, Boolean data) {
                }
            });
	        BluetoothLERequest.sendTemp(callback);
	    }
	}
	private boolean isSetDeviceUnit = false;

	/**
	 * Public entry that pushes unit and alert; only a success marks the unit as set, which makes
	 * startPage use sendTemp.
	 */
	public void setDeviceUnit() {
	    if (BLEManager.getInstance().isChannelWriteEnable()) {
            boolean isCUnit = "C".equals(currTempUnit);
            BluetoothLERequest.initDeviceSet(isCUnit, getCurrAlertValue(), new OnBleRequestCallback<TempHolder>() {

                @Override
                public void onCallback(int state, TempHolder data) {
                    if (state == STATUS_SUCEESS) {
                    	isSetDeviceUnit = true;
                    }
                }
            });
        }
	}
	/**
	 * A successful reply cancels the no-data timer, marks the unit as set and passes the reading
	 * to changeTempAndUnit. Replies without data are ignored.
	 */
	private OnBleRequestCallback<TempHolder> callback = new OnBleRequestCallback<TempHolder>() {

        @Override
        public void onCallback(int state, TempHolder data) {
            if (state == STATUS_SUCEESS && data != null) {
                stopConnectTimer();
                isSetDeviceUnit = true;
                changeTempAndUnit(data.getTempValue(), data.getTempUnit());
            }
        }
    };
    /**Resets the shown temperature if no data arrives within 5 seconds*/
    private void startConnectTimer(){
    	// Cancels any pending timer first so only one is armed.
    	stopConnectTimer();
    	unConnectTimer = new Timer();
    	unConnectTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Posts code 2 so the reset runs on the main thread.
				mHandler.sendEmptyMessage(2);
			}
		}, 5*1000);
    }
    private void stopConnectTimer(){
    	// Cancelling a java.util.Timer more than once has no effect, so the reference is kept.
    	if(unConnectTimer != null){
    		unConnectTimer.cancel();
    	}
    }
    /**
     * Listens for connection changes, then auto-connects to the saved device address if one is
     * stored.
     */
    private void initDeviceConnectListener() {
        BLEManager.getInstance().registerGlobalListener(mOnDeviceConnectListener);
        String address = SPUtils.getBindedDevice(getActivity());
        if (!TextUtils.isEmpty(address)) {
            List<String> addrList = new ArrayList<>();
            addrList.add(address);
            BLEManager.getInstance().autoConnect(addrList );
        }
    }
    private OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {
        
        @Override
        public void onConnect(int state, BluetoothDeviceSearchResult result) {
            // State 0 counts as connected: the device is started and the icon stops. Any other
            // state arms the 5 second reset, animates the icon, clears isSetDeviceUnit so the next
            // start sends a full start, and retries the saved address.
            if (state == 0) {
                performDeviceStart();
                if(gradientTextView != null){
                	gradientTextView.stop();
                }
            } else {
                startConnectTimer();
                if(gradientTextView != null){
                	gradientTextView.start();
                }
                isSetDeviceUnit = false;
                String address = SPUtils.getBindedDevice(getActivity());
                if(!TextUtils.isEmpty(address)){
                    List<String> addrList = new ArrayList<>();
                    addrList.add(address);
                    BLEManager.getInstance().autoConnect(addrList);
                }
            }
        }
    };
}
