/*
 * Stores app settings and cooking records in one private SharedPreferences file named by
 * Preference.PREFERENCE_NAME. The typed getters read single values and fall back to the caller's
 * default on any exception. setEntryPreference and the device helpers write single values. Records
 * are kept as one delimited string under Preference.KEY_RECORD: scanDefaultRecord reads it and
 * seeds built-in records on first use, addRecord and addRecordList rewrite it, and setupRecordList
 * parses it back into RecordInfo objects. One chosen record is written and read in the same
 * per-record layout under Preference.KEY_CURRENT_RECORD.
 */
package com.evsavo.project.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.constant.Preference;

import java.util.ArrayList;
import java.util.List;

public class SPUtils {

	/**
	 * 按名称获取SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences(Context context, String pref_name) {
		// MODE_PRIVATE limits the file to this app; unlike most helpers here, this one and remove
		// take the file name from the caller.
		return context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
	}

	/**
	 * Returns defVal when the key is absent, and also when reading throws (for example a
	 * ClassCastException because the key holds a non-string value).
	 */
	public static String getStringPreference(Context context, String key, String defVal) {
		String val = defVal;

		try {
			val = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key,
					defVal);
		} catch (Exception e) {
			// The exception is only logged, so the caller just sees defVal.
			Log.w("TAG", e);
		}

		return val;
	}

	/**
	 * Same fallback as getStringPreference: a missing key, or a value stored with another type,
	 * yields defVal.
	 */
	public static int getIntPreference(Context context, String key, int defVal) {
		int val = defVal;

		try {
			val = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key,
					defVal);
		} catch (Exception e) {
			Log.w("TAG", e);
		}

		return val;
	}

	/**
	 * Same fallback rule as the other getters, for long values.
	 */
	public static long getLongPreference(Context context, String key, long defVal) {
		long val = defVal;

		try {
			val = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key,
					defVal);
		} catch (Exception e) {
			Log.w("TAG", e);
		}

		return val;
	}

	/**
	 * Same fallback rule as the other getters, for boolean values.
	 */
	public static boolean getBooleanPreference(Context context, String key, boolean defVal) {
		boolean val = defVal;

		try {
			val = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key,
					defVal);
		} catch (Exception e) {
			Log.w("TAG", e);
		}

		return val;
	}

	/**
	 * Picks the putter matching val's runtime type; null or any other type, such as Float, puts
	 * nothing, yet commit still runs and its result is returned.
	 */
	public static boolean setEntryPreference(Context context, String key, Object val) {
		Editor editor = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		if (val instanceof String) {
			editor.putString(key, String.valueOf(val));
		} else if (val instanceof Integer) {
			editor.putInt(key, (Integer) val);
		} else if (val instanceof Boolean) {
			editor.putBoolean(key, (Boolean) val);
		} else if (val instanceof Long) {
			editor.putLong(key, (Long) val);
		}

		// commit writes synchronously and returns false if the write to disk failed.
		return editor.commit();
	}

	/**
	 * Deletes key from the named file, which need not be Preference.PREFERENCE_NAME, and returns
	 * the commit result.
	 */
	public static boolean remove(Context mContext, String pref_name, String key) {
		SharedPreferences sharePre = mContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		return sharePre.edit().remove(key).commit();
	}

	/**
	 * Overwrites any earlier value under the fixed key BINDEDDEVICE; the commit result is
	 * discarded.
	 */
	public static void setBindedDevice(Context context, String device) {
		Editor editor = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();

		editor.putString("BINDEDDEVICE", device);

		editor.commit();
	}

	/**
	 * Returns an empty string when no device has been stored.
	 */
	public static String getBindedDevice(Context context) {
		return context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(
				"BINDEDDEVICE", "");
	}

	/**
	 * Appends one record: the existing list string (seeded with defaults if nothing is stored)
	 * gets a ∮ separator and the new record, and the whole string replaces the old value.
	 */
	public static void addRecord(Context content, RecordInfo item) {
		SharedPreferences sharedPreferences = content.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// scanDefaultRecord never returns an empty string, so the ∮ appended below always falls
		// between two records.
		String Record = scanDefaultRecord(content);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(Record);
		stringBuffer.append("∮");
		// Record layout is name@default@entries, with entries joined by § and four #-# fields per
		// entry. For example, record N with default D and entries (1,2,3,4) and (5,6,7,8) becomes
		// N@D@1#-#2#-#3#-#4§5#-#6#-#7#-#8.
		stringBuffer.append(item.getName());
		stringBuffer.append("@");
		stringBuffer.append(item.getDefault());
		stringBuffer.append("@");
		for (int j = 0; j < item.getRecordEntrys().size(); j++) {
			RecordEntry entry = item.getRecordEntrys().get(j);
			stringBuffer.append(entry.getName());
			stringBuffer.append("#-#");
			stringBuffer.append(entry.getTemperatureValue());
			stringBuffer.append("#-#");
			stringBuffer.append(entry.getInittemperatureValue());
			stringBuffer.append("#-#");
			stringBuffer.append(entry.getEnable());
			// § goes only between entries, never after the last one.
			if (j != item.getRecordEntrys().size() - 1) {
				stringBuffer.append("§");
			}
		}
		Editor editor = sharedPreferences.edit();
		Log.d("bbq", "addRecord档案:" + stringBuffer.toString());
		editor.putString(Preference.KEY_RECORD, stringBuffer.toString());
		editor.commit();
	}

	/**
	 * Replaces the whole stored list with items in the same ∮-separated layout; an empty list
	 * stores an empty string, so the next scanDefaultRecord seeds the defaults again.
	 */
	public static void addRecordList(Context content, List<RecordInfo> items) {
		SharedPreferences sharedPreferences = content.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			RecordInfo item = items.get(i);
			stringBuffer.append(item.getName());
			stringBuffer.append("@");
			stringBuffer.append(item.getDefault());
			stringBuffer.append("@");
			for (int j = 0; j < item.getRecordEntrys().size(); j++) {
				RecordEntry entry = item.getRecordEntrys().get(j);
				stringBuffer.append(entry.getName());
				stringBuffer.append("#-#");
				stringBuffer.append(entry.getTemperatureValue());
				stringBuffer.append("#-#");
				stringBuffer.append(entry.getInittemperatureValue());
				stringBuffer.append("#-#");
				stringBuffer.append(entry.getEnable());
				if (j != item.getRecordEntrys().size() - 1) {
					stringBuffer.append("§");
				}
			}
			// ∮ separates records, with none after the last one.
			if (i != items.size() - 1) {
				stringBuffer.append("∮");
			}
		}
		Editor editor = sharedPreferences.edit();
		Log.d("bbq", "addRecordList档案:" + stringBuffer.toString());
		editor.putString(Preference.KEY_RECORD, stringBuffer.toString());
		editor.commit();
	}

	/**
	 * Parses the stored list and appends each record to recordItems without clearing it first, so
	 * two calls on one list add every record twice.
	 */
	public static void setupRecordList(Context content, List<RecordInfo> recordItems) {
		if (recordItems == null) {
			recordItems = new ArrayList<RecordInfo>();
		}
		String recordLine = scanDefaultRecord(content);
		System.out.println("recordLine:" + recordLine);
		// One string per record; see addRecord for the per-record layout.
		String[] records = recordLine.split("∮");
		for (String item : records) {
			String rds[] = item.split("@");
			// A record must split into exactly three parts. A record with no entries ends in @,
			// String.split drops the trailing empty part, and the record is skipped with two
			// parts.
			if (rds.length == 3) {
				// 档案名字-档案是否默认-档案列表
				String[] itemss = rds[2].split("§");
				RecordInfo recordItem = new RecordInfo();
				recordItem.setName(rds[0]);
				boolean isDefault = false;
				// Only a default field that parses to 1 sets the flag; other numbers, and text
				// that fails to parse (its exception is printed), leave it false.
				if (!TextUtils.isEmpty(rds[1])) {
					try {
						if (1 == Integer.parseInt(rds[1])) {
							isDefault = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				recordItem.setDefault(isDefault);

				List<RecordEntry> list_entry = new ArrayList<RecordEntry>();
				for (String item2 : itemss) {
					String rds2[] = item2.split("#-#");
					// Entries without exactly four fields are skipped, but a four-field entry
					// holding non-numeric text throws NumberFormatException out of this method.
					if (rds2.length == 4) {
						RecordEntry recordEntry = new RecordEntry(Integer.valueOf(rds2[0]), Integer.valueOf(rds2[1]),
								Integer.valueOf(rds2[2]), Integer.valueOf(rds2[3]));
						list_entry.add(recordEntry);
					}
				}
				recordItem.setRecordEntrys(list_entry);
				recordItems.add(recordItem);
			}
		}
	}

	/**
	 * Returns the stored list string. When nothing, or an empty string, is stored, it builds seven
	 * built-in records, saves them under Preference.KEY_RECORD and returns that string.
	 */
	public static String scanDefaultRecord(Context content) {
		SharedPreferences sharedPreferences = content.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		String Record = sharedPreferences.getString(Preference.KEY_RECORD, "");

		if (TextUtils.isEmpty(Record)) {
			List<RecordInfo> recordinfoList = new ArrayList<RecordInfo>();

			List<RecordEntry> recordEntrys_bfjr = new ArrayList<RecordEntry>();
			// The four arguments follow the order in which the parsers pass the four #-# fields to
			// this constructor; in every built-in record only the first entry has a last argument
			// of 1.
			RecordEntry recordEntry0 = new RecordEntry(Preference.COOK_FULL, 76, 76, 1);
			RecordEntry recordEntry1 = new RecordEntry(Preference.COOK_SEVEN, 60, 60, 0);
			RecordEntry recordEntry2 = new RecordEntry(Preference.COOK_SEMI, 55, 55, 0);
			RecordEntry recordEntry3 = new RecordEntry(Preference.COOK_THIRD, 51, 51, 0);
			recordEntrys_bfjr.add(recordEntry0);
			recordEntrys_bfjr.add(recordEntry1);
			recordEntrys_bfjr.add(recordEntry2);
			recordEntrys_bfjr.add(recordEntry3);
			RecordInfo recordinfo_bfjr = new RecordInfo(Preference.BEEF, recordEntrys_bfjr,
					true);

			List<RecordEntry> recordEntrys_sfjr = new ArrayList<RecordEntry>();
			RecordEntry recordEntry4 = new RecordEntry(Preference.COOK_FULL, 82, 82, 1);
			recordEntrys_sfjr.add(recordEntry4);
			RecordInfo recordinfo_sfjr = new RecordInfo(Preference.PORK, recordEntrys_sfjr,
					true);

			List<RecordEntry> recordEntrys_hj = new ArrayList<RecordEntry>();
			RecordEntry recordEntry5 = new RecordEntry(Preference.COOK_FULL, 82, 82, 1);
			recordEntrys_hj.add(recordEntry5);
			RecordInfo recordinfo_hj = new RecordInfo(Preference.CHICKEN, recordEntrys_hj,
					true);

			List<RecordEntry> recordEntrys_xrjr = new ArrayList<RecordEntry>();
			RecordEntry recordEntry6 = new RecordEntry(Preference.COOK_FULL, 74, 74, 1);
			RecordEntry recordEntry7 = new RecordEntry(Preference.COOK_SEVEN, 68, 68, 0);
			RecordEntry recordEntry8 = new RecordEntry(Preference.COOK_SEMI, 60, 60, 0);
			RecordEntry recordEntry9 = new RecordEntry(Preference.COOK_THIRD, 57, 57, 0);
			recordEntrys_xrjr.add(recordEntry6);
			recordEntrys_xrjr.add(recordEntry7);
			recordEntrys_xrjr.add(recordEntry8);
			recordEntrys_xrjr.add(recordEntry9);
			RecordInfo recordinfo_xrjr = new RecordInfo(Preference.VEAL, recordEntrys_xrjr,
					true);

			List<RecordEntry> recordEntrys_yrjr = new ArrayList<RecordEntry>();
			RecordEntry recordEntry10 = new RecordEntry(Preference.COOK_FULL, 77, 77, 1);
			RecordEntry recordEntry11 = new RecordEntry(Preference.COOK_SEVEN, 71, 71, 0);
			RecordEntry recordEntry12 = new RecordEntry(Preference.COOK_SEMI, 63, 63, 0);
			RecordEntry recordEntry13 = new RecordEntry(Preference.COOK_THIRD, 60, 60, 0);
			recordEntrys_yrjr.add(recordEntry10);
			recordEntrys_yrjr.add(recordEntry11);
			recordEntrys_yrjr.add(recordEntry12);
			recordEntrys_yrjr.add(recordEntry13);
			RecordInfo recordinfo_yrjr = new RecordInfo(Preference.LAMB, recordEntrys_yrjr,
					true);

			List<RecordEntry> recordEntrys_yroyu = new ArrayList<RecordEntry>();
			RecordEntry recordEntry_yroyu = new RecordEntry(Preference.COOK_FULL, 63, 63, 1);
			recordEntrys_yroyu.add(recordEntry_yroyu);
			RecordInfo recordinfo_yroyu = new RecordInfo(Preference.FISH,
					recordEntrys_yroyu, true);

			List<RecordEntry> recordEntrys_hbb = new ArrayList<RecordEntry>();
			RecordEntry recordEntry_hbb = new RecordEntry(Preference.COOK_FULL, 63, 63, 1);
			recordEntrys_hbb.add(recordEntry_hbb);
			RecordInfo recordinfo_hbb = new RecordInfo(Preference.HAMBURGER,
					recordEntrys_hbb, true);

			// The order of these add calls, not of the declarations above, sets the stored order:
			// BEEF, PORK, VEAL, CHICKEN, LAMB, HAMBURGER, FISH.
			recordinfoList.add(recordinfo_bfjr);
			recordinfoList.add(recordinfo_sfjr);
			recordinfoList.add(recordinfo_xrjr);
			recordinfoList.add(recordinfo_hj);
			recordinfoList.add(recordinfo_yrjr);
			recordinfoList.add(recordinfo_hbb);
			recordinfoList.add(recordinfo_yroyu);

			// Same serialization as addRecordList, so setupRecordList reads seeded and
			// user-written lists alike.
			StringBuffer recordBuffer = new StringBuffer();
			for (int i = 0; i < recordinfoList.size(); i++) {
				RecordInfo item = recordinfoList.get(i);
				recordBuffer.append(item.getName());
				recordBuffer.append("@");
				recordBuffer.append(item.getDefault());
				recordBuffer.append("@");
				for (int j = 0; j < item.getRecordEntrys().size(); j++) {
					RecordEntry entry = item.getRecordEntrys().get(j);
					recordBuffer.append(entry.getName());
					recordBuffer.append("#-#");
					recordBuffer.append(entry.getTemperatureValue());
					recordBuffer.append("#-#");
					recordBuffer.append(entry.getInittemperatureValue());
					recordBuffer.append("#-#");
					recordBuffer.append(entry.getEnable());
					if (j != item.getRecordEntrys().size() - 1) {
						recordBuffer.append("§");
					}
				}
				if (i != recordinfoList.size() - 1) {
					recordBuffer.append("∮");
				}
			}
			Editor editor = sharedPreferences.edit();
			editor.putString(Preference.KEY_RECORD, recordBuffer.toString());
			editor.commit();
			// The freshly built string is returned directly instead of being read back.
			Record = recordBuffer.toString();
		} else {
			// Re-reads the same key; the value equals what was already read above.
			Record = sharedPreferences.getString(Preference.KEY_RECORD, "");
		}
		return Record;
	}

	/**
	 * Saves one record as the current one, replacing any previous one, in the same
	 * name@default@entries layout used inside the record list.
	 */
	public static void setCurRecordInfo(Context content, RecordInfo item) {
		SharedPreferences sharedPreferences = content.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(item.getName());
		stringBuffer.append("@");
		stringBuffer.append(item.getDefault());
		stringBuffer.append("@");
		for (int j = 0; j < item.getRecordEntrys().size(); j++) {
			RecordEntry entry = item.getRecordEntrys().get(j);
			stringBuffer.append(entry.getName());
			stringBuffer.append("#-#");
			stringBuffer.append(entry.getTemperatureValue());
			stringBuffer.append("#-#");
			stringBuffer.append(entry.getInittemperatureValue());
			stringBuffer.append("#-#");
			stringBuffer.append(entry.getEnable());
			if (j != item.getRecordEntrys().size() - 1) {
				stringBuffer.append("§");
			}
		}
		Editor editor = sharedPreferences.edit();
		Log.d("bbq", "当前档案:" + stringBuffer.toString());
		editor.putString(Preference.KEY_CURRENT_RECORD, stringBuffer.toString());
		editor.commit();
	}

	/**
	 * Parses the current record with the same rules as setupRecordList. It returns null when
	 * nothing is stored, when the string is empty, or when the string does not split into exactly
	 * three @ parts.
	 */
	public static RecordInfo getCurRecordInfo(Context content) {
		SharedPreferences sharedPreferences = content.getSharedPreferences(Preference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		String recordLine = sharedPreferences.getString(Preference.KEY_CURRENT_RECORD, null);
		if (!TextUtils.isEmpty(recordLine)) {
			String rds[] = recordLine.split("@");
			if (rds.length == 3) {
				// 档案名字-档案是否默认-档案列表
				String[] itemss = rds[2].split("§");
				RecordInfo recordItem = new RecordInfo();
				recordItem.setName(rds[0]);
				boolean isDefault = false;
				if (!TextUtils.isEmpty(rds[1])) {
					try {
						if (1 == Integer.parseInt(rds[1])) {
							isDefault = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				recordItem.setDefault(isDefault);

				List<RecordEntry> list_entry = new ArrayList<RecordEntry>();
				for (String item2 : itemss) {
					String rds2[] = item2.split("#-#");
					// As in setupRecordList, a four-field entry with non-numeric text throws
					// NumberFormatException to the caller.
					if (rds2.length == 4) {
						RecordEntry recordEntry = new RecordEntry(Integer.valueOf(rds2[0]), Integer.valueOf(rds2[1]),
								Integer.valueOf(rds2[2]), Integer.valueOf(rds2[3]));
						list_entry.add(recordEntry);
					}
				}
				recordItem.setRecordEntrys(list_entry);
				return recordItem;
			}
		} else {
			return null;
		}
		return null;
	}
}
