/*
 * Builds each screen from a shared frame layout, with or without an action bar as the subclass
 * chooses, and puts the subclass layout inside that frame's content area. onCreateView inflates
 * both layouts and wires the bar's views into fields. It then hands the content view to initView.
 * initData runs later from onActivityCreated, so subclasses can use their views there. The
 * protected setters let subclasses fill the bar's left icon, left text, middle and right slots and
 * left click handler, and a custom bar can take the default bar's place.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavo.project.R;

public abstract class BaseFragment extends Fragment {

	/**
	 * The inflated frame, which becomes the fragment's view; enableCustomActionBar searches it for
	 * the custom bar.
	 */
	protected View fragment;
	protected RelativeLayout mDefaultLayout;
	private ImageView mActionLeftIcon;
	private TextView mActionLeftText;
	private LinearLayout mActionLeftLayout;
	private LinearLayout mActionMiddleLayout;
	private LinearLayout mActionRightLayout;
	private LinearLayout mCustomLayout;
	/**
	 * Set to true only at the end of onCreateView; nothing in this class sets it back to false.
	 */
	protected boolean isCreated=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent view; the fragment system attaches the returned frame to its
		// container.
		fragment = LayoutInflater.from(getActivity()).inflate(isActionBar()?R.layout.fragment_action_bar:R.layout.fragment_no_action_bar, null);
		View v = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
		FrameLayout layout = (FrameLayout) fragment.findViewById(R.id.layout_content);
		// Clears anything the frame layout put in the content area, so the subclass view is its
		// only child and fills it.
		layout.removeAllViews();
		layout.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Runs before initView so that a subclass's initView can call the action bar setters with
		// their fields already set.
		initActionBar(fragment);
		initView(v);
		isCreated=true;
		return fragment;
	}

	protected void initActionBar(View v){
		// Any id the chosen frame lacks leaves its field null, and the setters below then do
		// nothing because they check for null.
		mDefaultLayout = (RelativeLayout) v.findViewById(R.id.action_bar_default_layout);
		mActionLeftIcon = (ImageView) v.findViewById(R.id.action_left_image);
		mActionLeftText = (TextView) v.findViewById(R.id.action_left_text);
		mActionLeftLayout = (LinearLayout) v.findViewById(R.id.action_left_layout);
		mActionMiddleLayout= (LinearLayout) v.findViewById(R.id.action_middle_layout);
		mActionRightLayout = (LinearLayout) v.findViewById(R.id.action_right_layout);
		// A new frame has its own custom layout, found again by the next enableCustomActionBar.
		mCustomLayout = null;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views found in initView are already available to
		// initData.
		initData(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	/**
	 * 初始化视图
	 */
	protected abstract void initView(View view);

	/** 初始化数据 */
	protected abstract void initData(Bundle bundle);

	/**
	 * 返回fragment的layoutId
	 */
	protected abstract int getLayoutId();
	
	/** 隐藏/显示actionBar */
	protected abstract boolean isActionBar();
	
	protected void setActionBarLeftIcon(int icon){
		if(mActionLeftIcon!=null){
			mActionLeftIcon.setImageResource(icon);
			mActionLeftIcon.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setActionBarLeftText(String text){
		if(mActionLeftText!=null){
			mActionLeftText.setText(text);
			mActionLeftText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Passing false hides the text with INVISIBLE, so it keeps its space in the bar.
	 */
	protected void setActionBarLeftText(String text,boolean visble){
		if(mActionLeftText!=null){
			mActionLeftText.setText(text);
			int vis=visble?View.VISIBLE:View.INVISIBLE;
			mActionLeftText.setVisibility(vis);
		}
	}
	
	/**
	 * Replaces whatever the slot held; the new view fills the slot.
	 */
	protected void setActionBarMiddle(View view){
		if(mActionMiddleLayout!=null){
			mActionMiddleLayout.removeAllViews();
			mActionMiddleLayout.addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}
	}
	
	protected void setActionBarRight(View view){
		if(mActionRightLayout!=null){
			mActionRightLayout.removeAllViews();
			mActionRightLayout.addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}
	}
	
	protected void setActionBarLeftOnChickListener(View.OnClickListener listener){
		if(mActionLeftLayout!=null)
			mActionLeftLayout.setOnClickListener(listener);
	}
	
	/**
	 * Needs onCreateView to have run. The view is added only on the first call for this frame;
	 * later calls re-show that first view and ignore their argument.
	 */
	protected void enableCustomActionBar(View view){
		mDefaultLayout.setVisibility(View.GONE);
		if(mCustomLayout==null){
			mCustomLayout = (LinearLayout) fragment.findViewById(R.id.action_bar_custom_layout);
			mCustomLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		mCustomLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Like enableCustomActionBar, this needs onCreateView to have run, because mDefaultLayout is
	 * used without a null check; the custom bar is hidden only if one was shown before.
	 */
	protected void enableDefaultActionBar(){
		mDefaultLayout.setVisibility(View.VISIBLE);
		if(mCustomLayout!=null)
			mCustomLayout.setVisibility(View.GONE);
	}
}
