/*
 * Edits named temperature records: a switcher picks the current record, and rows below show each
 * entry's temperature with press-and-hold plus and minus buttons. The selected record lives in
 * RunningPool. onSwitchItemChilck stores it and rebuilds the rows through buildRecordInfo, and
 * unless the click was long it saves the list with SPUtils and broadcasts a change. Holding a
 * button runs a Timer that steps the entry by one every 200 ms and posts the redraw to the main
 * thread, while checkClickEnable stops it at the -30 and 300 limits. Values are stored in Celsius
 * and converted only for display when the unit preference is not "C".
 */
package com.evsavo.project.ui.fragment.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.constant.Preference;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.ui.view.SwitchContentView;
import com.evsavo.project.ui.view.SwitchContentView.OnSwitchItemChickListener;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.TemperatureUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordFragment extends BaseFragment implements OnClickListener,
		OnSwitchItemChickListener {
	private SwitchContentView mSwitchContentView;
	private LinearLayout mRecordItemLayout;
	private TextView mAddRecordView;
	private TextView mRemoveRecordView;
	/**
	 * All records offered by the switcher. initData fills it from preferences, and save writes it
	 * back whole.
	 */
	private List<RecordInfo> mListRecord;
	private AlertDialog.Builder builder;
	private EditText recordNameEdit;
	/**
	 * Step directions passed to startUpdateTemp; the timer task adds 1 for the first and subtracts
	 * 1 for the second.
	 */
	private final int UDDATE_TYPE_ADD = 0;
	private final int UPDATE_TYPE_REDUCE = 1;
	/**
	 * At most one repeat timer exists at a time. stopUpdateTemp cancels and nulls both fields, so
	 * the next press builds fresh ones, since a cancelled Timer cannot be scheduled again.
	 */
	private Timer mUpdateTempTimer;
	private TimerTask mUpdateTempTimerTask;

	@Override
	protected void initView(View view) {
		mSwitchContentView = (SwitchContentView) view
				.findViewById(R.id.switch_content_view);
		mRecordItemLayout = (LinearLayout) view
				.findViewById(R.id.record_set_temperature_layout);
		mSwitchContentView.setOnSwitchItemChickListener(this);
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text),
				false);
		setActionBarRight(createRightLayout());
		setActionBarLeftOnChickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mListRecord = new ArrayList<RecordInfo>();
		// The list is filled in place from preferences before the switcher receives it together
		// with RunningPool's current record.
		SPUtils.setupRecordList(getActivity(), mListRecord);
		mSwitchContentView.setSwitchContents(RunningPool.getInstance()
				.getRecordInfo(), mListRecord);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_record;
	}

	@Override
	protected boolean isActionBar() {
		return true;
	}

	private View createRightLayout() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_record_action_right, null);
		mAddRecordView = (TextView) view.findViewById(R.id.record_set_add);
		mRemoveRecordView = (TextView) view
				.findViewById(R.id.record_set_remove);
		mAddRecordView.setOnClickListener(this);
		mRemoveRecordView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_set_add:
			showAddRecord();
			break;
		case R.id.record_set_remove:
			showRemoveRecord();
			break;
		default:
			break;
		}
		// Both dialogs return at once, so this saves and broadcasts the list as it was before the
		// user confirms. A confirmed change is saved and broadcast when setSwitchContents selects
		// the new current record (onSwitchItemChilck).
		save();
		notifyRecodeChange();
	}
	
	private void startUpdateTemp(final int updateType, final RecordInfo recordInfo, final RecordEntry entry, final String temperatureUnit, final TextView temperatureView, final View itemLayout) {
		// Stopping first ends any run started from another button, so only one entry changes at a
		// time. Afterwards both fields are null and are rebuilt just below.
		stopUpdateTemp();
		if (mUpdateTempTimer == null) {
			mUpdateTempTimer = new Timer();
		}
		if (mUpdateTempTimerTask == null) {
			mUpdateTempTimerTask = new TimerTask() {
				@Override
				public void run() {
					int updateTemperatureValue = 0;
					switch (updateType) {
					case UDDATE_TYPE_ADD:
						// Each tick changes the stored Celsius value by 1. When the unit is not
						// "C", the label shows the value converted from the new Celsius number.
						updateTemperatureValue = entry.getTemperatureValue() + 1;
						break;
					case UPDATE_TYPE_REDUCE:
						updateTemperatureValue = entry.getTemperatureValue() - 1;
						break;
					default:
						break;
					}
					entry.setTemperatureValue(updateTemperatureValue);
					final int newTemperatureValue = (temperatureUnit.equals("C")) ? entry.getTemperatureValue() : TemperatureUtils.centigradeToFahrenheit(entry.getTemperatureValue());
					// Timer runs its task on its own thread, so the label update and the limit
					// check are posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						@Override
						public void run() {
							temperatureView.setText(String.valueOf(newTemperatureValue) + "°" + temperatureUnit);
							checkClickEnable(recordInfo, entry, itemLayout);
						}
					});
				}
			};
		}
		// The first tick runs at once (delay 0), then one every 200 ms while the button is held.
		// For example, holding plus for one second from 77 ticks at 0, 200, 400, 600, 800 and 1000
		// ms and reaches about 83.
		mUpdateTempTimer.schedule(mUpdateTempTimerTask, 0, 200);
	}
	
	/**
	 * This method also broadcasts, so every button release and every limit hit publishes the
	 * current record. It does not save.
	 */
	private void stopUpdateTemp() {
		Log.d("bbq", "stopTime");
		if(mUpdateTempTimer != null) {
			mUpdateTempTimer.cancel();
		}
		if(mUpdateTempTimerTask != null) {
			mUpdateTempTimerTask.cancel();
		}
		mUpdateTempTimer = null;
		mUpdateTempTimerTask = null;
		notifyRecodeChange();
	}
	@Override
	public void onSwitchItemChilck(final RecordInfo recordInfo,
			boolean isLongClick) {
		RunningPool.getInstance().setRecordInfo(recordInfo);
		buildRecordInfo(recordInfo);
		if (!isLongClick) {
			save();
			notifyRecodeChange();
		}
	}

	private void buildRecordInfo(final RecordInfo recordInfo) {
		// The default record cannot be removed, so its remove button is disabled and greyed. Any
		// other record re-enables it.
		if(recordInfo.isDefault()) {
			mRemoveRecordView.setEnabled(false);
			mRemoveRecordView.setTextColor(getResources().getColor(R.color.half_gray));
		} else {
			mRemoveRecordView.setEnabled(true);
			mRemoveRecordView.setTextColor(getResources().getColor(R.color.color_app_normal));
		}
		// The unit is read once per rebuild, and the touch listeners built below keep this value
		// until the next rebuild.
		final String temperatureUnit = SPUtils.getStringPreference(
				getActivity(), Preference.KEY_TEMPERATURE_UNIT,
				"C");
		// Rows are recreated from scratch on each call, dropping the old views together with their
		// listeners.
		mRecordItemLayout.removeAllViews();
		for (final RecordEntry entry : recordInfo.getRecordEntrys()) {
			final View itemLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_record_item, null);
			TextView tempNameView = (TextView) itemLayout
					.findViewById(R.id.record_set_temperature_text);
			tempNameView.setText(entry.getNameStr());
			final TextView temperatureView = (TextView) itemLayout
					.findViewById(R.id.record_set_temperature_value);
			final int temper = temperatureUnit.equals("C") ? entry.getTemperatureValue()
					: TemperatureUtils.centigradeToFahrenheit(entry.getTemperatureValue());
			temperatureView.setText(String.valueOf(temper) + "°"
					+ temperatureUnit);
			itemLayout.findViewById(R.id.record_set_temperature_add)
					.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning true consumes the whole gesture, so the later UP or CANCEL
							// reaches this listener and stops the timer that DOWN started.
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								startUpdateTemp(UDDATE_TYPE_ADD, recordInfo, entry, temperatureUnit, temperatureView, itemLayout);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								stopUpdateTemp();
								break;
							default:
								break;
							}
							return true;
						}
					});
			itemLayout.findViewById(R.id.record_set_temperature_reduce)
					.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								startUpdateTemp(UPDATE_TYPE_REDUCE, recordInfo, entry, temperatureUnit, temperatureView, itemLayout);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								stopUpdateTemp();
								break;
							default:
								break;
							}
							return true;
						}
					});
			// Tapping a row makes its entry the single enabled one. Every row background is
			// cleared and this one is highlighted; enable is set to 1 here and 0 on all others, so
			// tapping the third of four entries gives 0, 0, 1, 0. The change is broadcast, and
			// written only by a later save.
			itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRecordItemLayout.getChildCount(); ++i)
						mRecordItemLayout.getChildAt(i).setBackgroundResource(0);
					itemLayout.setBackgroundResource(R.color.bg_check_record);
					for (int i = 0; i < recordInfo.getRecordEntrys().size(); ++i) {
						RecordEntry e = recordInfo.getRecordEntrys().get(i);
						if (e != entry) {
							e.setEnable(0);
						} else {
							entry.setEnable(1);
						}
					}
					notifyRecodeChange();
				}
			});
			// The starting highlight follows the stored enable flag.
			if (entry.getEnable() == 1) {
				itemLayout.setBackgroundResource(R.color.bg_check_record);
			} else {
				itemLayout.setBackgroundResource(0);
			}
			// Index -1 appends the row; width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT.
			mRecordItemLayout.addView(itemLayout, -1, -2);
			checkClickEnable(recordInfo, entry, itemLayout);
		}
	}
	
	/**
	 * Bounds are checked on the stored Celsius value and are inclusive: at -30 or below minus is
	 * disabled, and at 300 or above plus is disabled, and either case stops any running timer.
	 * This runs after each tick and for every row on a rebuild, so a row loaded at a limit also
	 * triggers stopUpdateTemp and its broadcast.
	 */
	private void checkClickEnable(final RecordInfo recordInfo, final RecordEntry entry, final View itemLayout) {
		TextView reduceView = (TextView) itemLayout
				.findViewById(R.id.record_set_temperature_reduce);
		TextView addView = (TextView) itemLayout
				.findViewById(R.id.record_set_temperature_add);
		if (entry.getTemperatureValue() <= -30) {
			stopUpdateTemp();
			reduceView.setEnabled(false);
			reduceView.setTextColor(getResources().getColor(R.color.half_white));
		} else {
			reduceView.setEnabled(true);
			reduceView.setTextColor(getResources().getColor(R.color.color_app_normal));
		}
		if (entry.getTemperatureValue() >= 300) {
			stopUpdateTemp();
			addView.setEnabled(false);
			addView.setTextColor(getResources().getColor(R.color.half_white));
		} else {
			addView.setEnabled(true);
			addView.setTextColor(getResources().getColor(R.color.color_app_normal));
		}
	}

	private void showAddRecord() {
		// The builder and its EditText are created once and reused. The EditText leaves the
		// previous dialog and its text is cleared on each showing.
		if (builder == null) {
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.record_dialog_add_title_text);
			recordNameEdit = new EditText(getActivity());
			recordNameEdit.setHint(R.string.record_dialog_hint);
			recordNameEdit.setTextColor(getResources().getColor(R.color.black));
			recordNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// Record names are capped at 10 characters.
			recordNameEdit.setFilters(new InputFilter[] { new LengthFilter(10) });
			builder.setView(recordNameEdit);
			builder.setPositiveButton(R.string.record_dialog_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty name only shows a toast and adds nothing.
							if (TextUtils.isEmpty(recordNameEdit.getText()
									.toString())) {
								Toast.makeText(getActivity(),
										R.string.record_dialog_add_no_name,
										Toast.LENGTH_SHORT).show();
							} else {
								// Every new record starts with the same four entries at 77, 71, 63
								// and 60, with the last constructor argument 1 only for the first.
								List<RecordEntry> listDefaultTemperature = new ArrayList<RecordEntry>();
								listDefaultTemperature.add(new RecordEntry(
										Preference.COOK_FULL, 77, 77, 1));
								listDefaultTemperature.add(new RecordEntry(
										Preference.COOK_SEVEN, 71, 71, 0));
								listDefaultTemperature.add(new RecordEntry(
										Preference.COOK_SEMI, 63, 63, 0));
								listDefaultTemperature.add(new RecordEntry(
										Preference.COOK_THIRD, 60, 60, 0));
								RecordInfo info = new RecordInfo(recordNameEdit
										.getText().toString(),
										listDefaultTemperature, false);
								mListRecord.add(info);
								// The new record becomes current in RunningPool before the
								// switcher is refreshed with it.
								RunningPool.getInstance().setRecordInfo(info);
								mSwitchContentView.setSwitchContents(info,
										mListRecord);
								dialog.cancel();
							}
						}
					});
			builder.setNeutralButton(R.string.record_dialog_cancel, null);
		}
		if (recordNameEdit.getParent() != null)
			((ViewGroup) recordNameEdit.getParent()).removeView(recordNameEdit);
		recordNameEdit.setText("");
		builder.show();
	}

	private void showRemoveRecord() {
		// With no current record, the remove button is disabled and greyed instead of showing a
		// dialog.
		if (RunningPool.getInstance().getRecordInfo() == null) {
			mRemoveRecordView.setEnabled(false);
			mRemoveRecordView.setTextColor(getResources().getColor(
					R.color.bg_divide_line));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.record_dialog_remove_message);
			builder.setPositiveButton(R.string.record_dialog_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm the current record leaves the list and the last remaining
							// record becomes current; for example, removing B from [A, B, C]
							// leaves [A, C] and selects C.
							mListRecord.remove(RunningPool.getInstance()
									.getRecordInfo());
							RunningPool.getInstance().setRecordInfo(
									mListRecord.get(mListRecord.size() - 1));
							mSwitchContentView.setSwitchContents(RunningPool
									.getInstance().getRecordInfo(),
									mListRecord);
							dialog.cancel();
						}
					});
			builder.setNeutralButton(R.string.record_dialog_cancel, null);
			builder.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer here also broadcasts, and then the list is written one last time.
		stopUpdateTemp();
		save();
	}

	private void save() {
		SPUtils.addRecordList(getActivity(), mListRecord);
	}

	private void notifyRecodeChange() {
		// With nothing current, the first record is chosen, so the list must hold at least one
		// record when this runs.
		if (RunningPool.getInstance().getRecordInfo() == null) {
			RunningPool.getInstance().setRecordInfo(mListRecord.get(0));
		}
		// The current record is persisted before the fixed action is broadcast through
		// SetChangeBroadCast.
		SPUtils.setCurRecordInfo(getActivity(), RunningPool.getInstance()
				.getRecordInfo());
		SetChangeBroadCast.sendSetBroadcast(getActivity(), "com.evsavo.project.RECORD_CHANGE");
	}
}
