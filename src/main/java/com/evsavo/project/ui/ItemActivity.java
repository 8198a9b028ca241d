/*
 * Shows a single settings page or the chart full-screen, chosen by the string extra under KEY_ITEM
 * that MainActivity.startSetItem puts in the launching intent. onCreate compares that extra with
 * the six item constants and adds the matching fragment into layout_content.
 */
package com.evsavo.project.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evsavo.project.R;
import com.evsavo.project.ui.fragment.ChartFragment;
import com.evsavo.project.ui.fragment.set.AuthorizeFragment;
import com.evsavo.project.ui.fragment.set.RecordFragment;
import com.evsavo.project.ui.fragment.set.RingFragment;
import com.evsavo.project.ui.fragment.set.TemperatureFragment;
import com.evsavo.project.ui.fragment.set.TimeFragment;
import com.evsavo.project.utils.FragmentUtils;

public class ItemActivity extends FragmentActivity {
	
	private String mSetItemType;
	
	public static final String SET_RECORD = "SET_RECORD";
	public static final String SET_TIME = "SET_TIME";
	public static final String SET_TEMPERATURE = "SET_TEMPERATURE";
	public static final String SET_RING = "SET_RING";
	public static final String SET_AUTHORIZE = "SET_AUTHORIZE";
	/**
	 * MAIN_CHART opens ChartFragment, the only item here that is not from the settings fragments.
	 */
	public static final String MAIN_CHART = "MAIN_CHART";
	
	public static final String KEY_ITEM = "KEY_SET_ITEM";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the main layout, which supplies the layout_content container the fragment is
		// added to.
		super.setContentView(R.layout.activity_main);
		
		mSetItemType = getIntent().getStringExtra(KEY_ITEM);
		
		// With a missing or empty extra the screen stays blank; an unknown value falls through
		// every branch below with the same result.
		if (TextUtils.isEmpty(mSetItemType)) {
			return ;
		}
		
		if (mSetItemType.equals(SET_RECORD)) {
			// Each branch passes false and null to FragmentUtils.addFragment, the same arguments
			// MainActivity uses for its menu fragment.
			FragmentUtils.addFragment(getSupportFragmentManager(), new RecordFragment(), R.id.layout_content, false, null);
		} else if (mSetItemType.equals(SET_TIME)) {
			FragmentUtils.addFragment(getSupportFragmentManager(), new TimeFragment(), R.id.layout_content, false, null);
		} else if (mSetItemType.equals(SET_TEMPERATURE)) {
			FragmentUtils.addFragment(getSupportFragmentManager(), new TemperatureFragment(), R.id.layout_content, false, null);
		} else if (mSetItemType.equals(SET_RING)) {
			FragmentUtils.addFragment(getSupportFragmentManager(), new RingFragment(), R.id.layout_content, false, null);
		} else if (mSetItemType.equals(SET_AUTHORIZE)) {
			FragmentUtils.addFragment(getSupportFragmentManager(), new AuthorizeFragment(), R.id.layout_content, false, null);
		} else if (mSetItemType.equals(MAIN_CHART)) {
			FragmentUtils.addFragment(getSupportFragmentManager(), new ChartFragment(), R.id.layout_content, false, null);
		}
	}
	
}
