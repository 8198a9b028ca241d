/*
 * Holds app-wide settings in a lazily created singleton: temperature unit, current temperature,
 * timer duration, chosen ringtone and two sharing switches. Most are cached in a field and
 * persisted through SPUtils preferences. Getters load from preferences on first use and then reuse
 * the cache, while setters update both. It also lists the device's internal ringtones and plays
 * the chosen one on the alarm stream. Through initRingtone, it picks a default ringtone in the
 * background when none is saved.
 */
package com.evsavo.project.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.constant.Preference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局静态数据池
 */
public class RunningPool {

	private static RunningPool instance;

	/**
	 * The ringtone now playing. Only one is kept, so starting another stops this one first.
	 */
	private Ringtone mRingtone;
	private RecordInfo recordInfo;
	private String temUnix;
	private int temperature;
	private String time;

	private RingInfo ringInfo;

	private String hourUnit;
	private String minuteUnit;
	private String secondUnit;


	private boolean isFaceBookEnable;
	private boolean isTwitterEnable;


	private RunningPool() {

	}

	public static RunningPool getInstance() {
		if (instance == null) {
			instance = new RunningPool();
		}
		return instance;
	}

	public RecordInfo getRecordInfo() {
		return recordInfo;
	}

	public void setRecordInfo(RecordInfo recordInfo) {
		this.recordInfo = recordInfo;
	}

	/**
	 * 获取单位，获取的单位可能是F表示华氏度 /C表示摄氏度
	 * 
	 * */
	public String getTemUnix(Context context) {
		// An empty cache means the unit has not been loaded yet. With no stored value, the unit
		// defaults to "C".
		if (TextUtils.isEmpty(temUnix)) {
			temUnix = SPUtils.getStringPreference(context,
					Preference.KEY_TEMPERATURE_UNIT, "C");
		}
		return temUnix;
	}

	/**
	 * 设置温度单位
	 * 
	 * */
	public void setTemUnix(Context context, String temUnix) {
		this.temUnix = temUnix;
		SPUtils.setEntryPreference(context, Preference.KEY_TEMPERATURE_UNIT,
				temUnix);
	}


	/**
	 * 获取当前温度单位对应的当前温度
	 * 
	 * */
	public int getTemperature(Context context) {
		// Zero is treated as not loaded, so a stored 0 is read again on every call. With nothing
		// stored, the default is 50.
		if (temperature == 0) {
			temperature = SPUtils.getIntPreference(context,
					Preference.KEY_CUR_TEMPERATURE, 50);
		}
		return temperature;
	}

	/**
	 * 设置当前温度<br>
	 * 保存的温度最大300度。<br>
	 * 
	 * */
	public void setTemperature(Context context, int temperature) {

		// The field keeps the given value while the stored copy is capped: 350 is saved as 300.
		this.temperature = temperature;
		SPUtils.setEntryPreference(context,
				Preference.KEY_CUR_TEMPERATURE,
				temperature > 300 ? 300 : temperature);
				Log.v("bbq", "保存完成");
	}


	/**
	 * 获取时间，格式为 h,m,s. 如01,20,30表示1小时，20分钟，30秒
	 */
	public String getTime(Context context) {
		// With nothing stored, the default "0,2,0" means 0 h 2 min 0 s.
		if (TextUtils.isEmpty(time)) {
			time = SPUtils.getStringPreference(context,
					Preference.KEY_CUR_TIME, "0,2,0");
		}
		return time;
	}

	/**
	 * 返回时间格式字符串
	 */
	public String getTimeToString(Context context) {
		time = getTime(context);
		// Each of the three fields is filled to width 2 with "0" and followed by its unit text.
		// The unit strings are read from resources once and then cached.
		String[] s = time.split(",");
		if(TextUtils.isEmpty(hourUnit)){
			hourUnit=context.getString(R.string.set_time_hour);
		}
		if(TextUtils.isEmpty(minuteUnit)){
			minuteUnit=context.getString(R.string.set_time_minute);
		}
		if(TextUtils.isEmpty(secondUnit)){
			secondUnit=context.getString(R.string.set_time_second);
		}
		return StringUtils.stringFill(s[0], 2, "0", true) + hourUnit + " " + StringUtils.stringFill(s[1], 2, "0", true) + minuteUnit + " "
				+ StringUtils.stringFill(s[2], 2, "0", true) + secondUnit;
	}

	/**
	 * 返回秒
	 */

	public long getTimeToSecond(Context context) {
		time = getTime(context);
		String[] s = time.split(",");
		// Example: "1,20,30" gives 3600 + 1200 + 30 = 4830 seconds, and the default "0,2,0" gives
		// 120. Fewer than three fields, or a field that is not a number, throws.
		return Integer.valueOf(s[0]) * 60 * 60 + Integer.valueOf(s[1]) * 60
				+ Integer.valueOf(s[2]);
	}

	/**
	 * 设置时间，格式为 h,m,s
	 */
	public void setTime(Context context, String time) {

		this.time = time;
		SPUtils.setEntryPreference(context, Preference.KEY_CUR_TIME, time);
	}

	/**
	 * 返回当前闹铃
	 * 
	 * @param context
	 * @return
	 */
	public RingInfo getRingInfo(Context context) {
		// The stored value is parsed once and cached. While no ringtone is stored, this stays null
		// and the preference is read again on each call.
		if (ringInfo == null) {
			String s = SPUtils.getStringPreference(context,
					Preference.KEY_CURRENT_RING, null);
			if (!TextUtils.isEmpty(s)) {
				// Stored as "id,name,data": the id ends at the first comma and the data starts after
				// the last one, so a comma inside the name stays in it. Fewer than three fields throws.
				int first = s.indexOf(','), last = s.lastIndexOf(',');
				ringInfo = new RingInfo(s.substring(0, first), s.substring(first + 1, last), s.substring(last + 1));
			}
		}
		return ringInfo;
	}

	/**
	 * 设置当前闹铃
	 * 
	 * @param context
	 * @param ringInfo
	 */
	public void setRingInfo(Context context, RingInfo ringInfo) {
		this.ringInfo = ringInfo;
		// Written in the id,name,data form that getRingInfo parses back.
		SPUtils.setEntryPreference(context,
				Preference.KEY_CURRENT_RING, ringInfo.getId() + ","
						+ ringInfo.getName() + "," + ringInfo.getData());
	}

	public void stopPlayRing() {
		if (mRingtone != null) {
			mRingtone.stop();
			mRingtone = null;
		}
	}

	/**
	 * 播放选择的铃音
	 */
	public void startPlayRing(Context context) {
		RingInfo ringInfo = getRingInfo(context);
		if (ringInfo == null) {
			return;
		}
		stopPlayRing();
		// The ringtone's data value is used as a file path, turned into a file Uri and played on
		// the alarm stream.
		Uri uri = Uri.fromFile(new File(ringInfo.getData()));

		mRingtone = RingtoneManager.getRingtone(context, uri);
		mRingtone.setStreamType(AudioManager.STREAM_ALARM);

		mRingtone.play();


	}

	/**
	 * 手机的铃音，按 _id 升序
	 */
	public List<RingInfo> queryRingtones(Context context) {
		List<RingInfo> list = new ArrayList<RingInfo>();

		// The projection order fixes the column indexes read below: 0 is _id, 1 is title, 2 is
		// _data. Only rows whose is_ringtone is not "0" are returned, lowest _id first.
		Cursor c = context.getContentResolver().query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				new String[] { "_id", "title", "_data" },
				"is_ringtone != ?", new String[] { "0" }, "_id asc");
		// A null cursor yields an empty list rather than an error.
		if (c == null) {
			return list;
		}

		while (c.moveToNext()) {
			list.add(new RingInfo(c.getString(0), c.getString(1), c
					.getString(2)));
		}
		c.close();

		return list;
	}

	/**
	 * 初始化默认的铃音，若之前已经选择了铃音就不会走着一步。
	 */
	public void initRingtone(final Context context) {
		RingInfo info = RunningPool.getInstance().getRingInfo(context);
		if (info != null) {
			return;
		}

		// The query runs on the shared thread pool, and onPostExecute runs on the main thread.
		new AsyncTask<Void, Void, List<RingInfo>>() {

			@Override
			protected List<RingInfo> doInBackground(Void... params) {
				return queryRingtones(context);
			}

			@Override
			protected void onPostExecute(List<RingInfo> result) {
				// Checks again because a ringtone may have been chosen while the query ran.
				// Otherwise the lowest-_id ringtone becomes the default, and an empty list leaves
				// none set.
				if (!result.isEmpty() && RunningPool.getInstance().getRingInfo(context) == null) {
					RunningPool.getInstance().setRingInfo(context,
							result.get(0));
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isFaceBookEnable(Context context) {
		// Read from preferences on every call, defaulting to true. The field only mirrors the last
		// value read or set.
		isFaceBookEnable = SPUtils.getBooleanPreference(context,
				Preference.KEY_FACEBOOK_ENABLE, true);
		return isFaceBookEnable;
	}
	
	public void setFaceBookEnable(Context context,boolean isFaceBookEnable){
		this.isFaceBookEnable=isFaceBookEnable;
		SPUtils.setEntryPreference(context, Preference.KEY_FACEBOOK_ENABLE, isFaceBookEnable);
	}
	
	/**
	 * Same pattern as the Facebook switch: read on every call, default true.
	 */
	public boolean isTwitterEnable(Context context) {
		isTwitterEnable = SPUtils.getBooleanPreference(context,
				Preference.KEY_TWITTER_ENABLE, true);
		return isTwitterEnable;
	}
	
	public void setTwitterEnable(Context context,boolean isTwitterEnable){
		this.isTwitterEnable=isTwitterEnable;
		SPUtils.setEntryPreference(context, Preference.KEY_TWITTER_ENABLE, isTwitterEnable);
	}
}
