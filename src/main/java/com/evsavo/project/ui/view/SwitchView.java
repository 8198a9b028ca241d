/*
 * A toggle switch drawn by an inflated track whose background and gravity show on or off. A click
 * flips the state through open() or close() and then reports the new state to the listener, while
 * setChecked changes it silently. Pressing the switch or disabling it dims the track and knob to
 * alpha 80.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavo.project.R;

public class SwitchView extends LinearLayout {

	private LinearLayout	switch_bg;
	private ImageView		switch_iv;
	private boolean			isOpen			= false;
	private OnSwitchClickListener	mListener;

	public SwitchView(Context context) {
		super(context);
		init(context);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The track is inflated without a parent and then added as a full-width child, so click
		// and touch handling stay on this outer view.
		switch_bg = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_switch, null);
		switch_iv = (ImageView) switch_bg.findViewById(R.id.switch_iv);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state flips before the listener runs, so the listener receives the new
				// value.
				if (isOpen) {
					close();
				} else {
					open();
				}
				if (mListener != null) {
					mListener.onSwitch(SwitchView.this, isOpen);
				}
			}
		});
		setGravity(Gravity.CENTER);
		addView(switch_bg, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					switch_iv.setImageAlpha(80);
					switch_bg.getBackground().setAlpha(80);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					switch_iv.setImageAlpha(255);
					switch_bg.getBackground().setAlpha(255);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Gravity pushes the track's contents to the left when off; open() pushes them right.
	 */
	public void close() {
		isOpen = false;
		switch_bg.setBackgroundResource(R.drawable.set_item_switch_normal);
		switch_bg.setGravity(Gravity.LEFT);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled){
			switch_bg.getBackground().setAlpha(255);
			switch_iv.setImageAlpha(255);
		}else{
			switch_bg.getBackground().setAlpha(80);
			switch_iv.setImageAlpha(80);
		}
	}

	public void open() {
		isOpen = true;
		switch_bg.setBackgroundResource(R.drawable.set_item_switch_highlight);
		switch_bg.setGravity(Gravity.RIGHT);
	}

	/**
	 * Sets the state without notifying the listener, unlike a click.
	 */
	public void setChecked(boolean b) {
		if (b) {
			open();
		} else {
			close();
		}
	}

	public boolean isChecked() {
		return isOpen;
	}
	
	public void setOnSwitchClickListener(OnSwitchClickListener listener){
		mListener = listener;
	}
	
	public interface OnSwitchClickListener{
		void onSwitch(SwitchView view,boolean isOpen);
	}
}
