/*
 * Describes a cooking record: its name, its list of RecordEntry alarm settings and whether it is a
 * built-in default. The name is compared with the Preference record-name constants to pick display
 * text and the selected and unselected icons, and getDefault gives the default flag as 1 or 0.
 */
package com.evsavo.project.bean;

import com.evsavo.project.R;
import com.evsavo.project.constant.Preference;

import java.util.List;

/**
 * 记录数据的实体
 *
 */
public class RecordInfo {
	/**名称*/
	private String name;
	/**具体数据*/
	private List<RecordEntry> recordEntrys;
	/**是否是系统默认值*/
	private boolean isDefault;
	
	/**
	 * The empty constructor leaves name and recordEntrys null; every name lookup then falls
	 * through to its last branch.
	 */
	public RecordInfo(){
		
	}
	
	public RecordInfo(String name, List<RecordEntry> recordEntrys, boolean isDefault) {
		this.name = name;
		this.recordEntrys = recordEntrys;
		this.isDefault = isDefault;
	}

	public String getName() {
		return name;
	}

	/**
	 * A name that matches none of the seven constants is returned unchanged as its own display
	 * text.
	 */
	public String getNameDisplay() {
		if (Preference.BEEF.equals(name)) {
			return String.valueOf(R.string.record_setting_type_name_beef);
		} else if (Preference.PORK.equals(name)) {
			return String.valueOf(R.string.record_setting_type_name_pig);
		} else if (Preference.VEAL.equals(name)) {
			return String.valueOf(R.string.record_setting_type_name_calf);
		} else if (Preference.CHICKEN.equals(name)) {
			return String.valueOf(R.string.record_setting_type_name_chicken);
		} else if (Preference.LAMB.equals(name)) {
			return String.valueOf(R.string.record_setting_type_name_lamb);
		} else if (Preference.HAMBURGER.equals(name)) {
			return String.valueOf(R.string.record_setting_type_name_hamburger);
		} else if (Preference.FISH.equals(name)) {
			return String.valueOf(R.string.record_setting_type_name_fish);
		} else {
			return name;
		}
	}
	
	/**
	 * Six names have their own selected icon; FISH and any other name get the generic checked
	 * drawable.
	 */
	public int getBackgroundRes() {
		if (Preference.BEEF.equals(name)) {
			return R.drawable.icon_beef_select;
		} else if (Preference.PORK.equals(name)) {
			return R.drawable.icon_pork_select;
		} else if (Preference.VEAL.equals(name)) {
			return R.drawable.icon_veal_select;
		} else if (Preference.CHICKEN.equals(name)) {
			return R.drawable.icon_chicken_select;
		} else if (Preference.LAMB.equals(name)) {
			return R.drawable.icon_lamb_select;
		} else if (Preference.HAMBURGER.equals(name)) {
			return R.drawable.icon_hamburger_select;
		} else {
			return R.drawable.unit_check_drawable;
		}
	}
	
	/**
	 * Mirrors getBackgroundRes with the unselected icons, so both methods must be changed together
	 * when a record name is added.
	 */
	public int getBackgroundResUnSelect() {
		if (Preference.BEEF.equals(name)) {
			return R.drawable.icon_beef_unselect;
		} else if (Preference.PORK.equals(name)) {
			return R.drawable.icon_pork_unselect;
		} else if (Preference.VEAL.equals(name)) {
			return R.drawable.icon_veal_unselect;
		} else if (Preference.CHICKEN.equals(name)) {
			return R.drawable.icon_chicken_unselect;
		} else if (Preference.LAMB.equals(name)) {
			return R.drawable.icon_lamb_unselect;
		} else if (Preference.HAMBURGER.equals(name)) {
			return R.drawable.icon_hamburger_unselect;
		} else {
			return R.drawable.unit_no_check_drawable;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored list itself, so changes made through it affect this record.
	 */
	public List<RecordEntry> getRecordEntrys() {
		return recordEntrys;
	}

	public void setRecordEntrys(List<RecordEntry> recordEntrys) {
		this.recordEntrys = recordEntrys;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * 以int形式返回是否是系统默认值
	 * @return 是默认返回1，否则为0
	 */
	public int getDefault() {
		return isDefault ? 1 : 0;
	}
	
}
