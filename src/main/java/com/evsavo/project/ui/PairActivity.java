/*
 * Hosts the pairing screen. On creation it shows the shared activity_main layout and adds one
 * PairFragment into its layout_content container.
 */
package com.evsavo.project.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evsavo.project.R;
import com.evsavo.project.ui.fragment.PairFragment;
import com.evsavo.project.utils.FragmentUtils;

/**
 * 配对界面，和 ItemActivity 一样把 PairFragment 放进 layout_content
 */
public class PairActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main);
		// The fragment is added on every onCreate, including a recreation that has a saved state.
		FragmentUtils.addFragment(getSupportFragmentManager(), new PairFragment(), R.id.layout_content, false, null);
	}
}
