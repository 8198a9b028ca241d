package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Replaces SlidingFragmentActivity of the SlidingMenu library (old package com.slidingmenu.lib, not
 * served). Written from MainActivity's calls only: the window holds one SlidingMenu;
 * setContentView puts a layout above it, setBehindContentView puts the menu layout behind it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	/** 上层内容 */
	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	/** 下层菜单 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
