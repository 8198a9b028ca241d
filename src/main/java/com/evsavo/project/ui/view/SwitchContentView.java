/*
 * A paged grid of records inside a horizontal scroll view, with arrow images to move one page at a
 * time. Each page is as large as the scroll view and holds six records in three rows of two. Page
 * size is measured at the first layout with nonzero width, so setSwitchContents waits for it
 * before building. Tapping a record, or building with a current record, styles it as selected,
 * restores the previously selected one and notifies OnSwitchItemChickListener. mCurrentNum tracks
 * the visible page; arrow clicks, scroll reports and the build update it, and it decides which
 * arrows look hidden.
 */
package com.evsavo.project.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavo.project.R;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.constant.Preference;

import java.util.List;

public class SwitchContentView extends LinearLayout implements View.OnClickListener,MyHorizontalScrollView.OnScrollChangeListener{

	/**
	 * Records per page, laid out as three rows of two.
	 */
	private final int PAGE_ITEM = 6;
	private LinearLayout mContent;
	private MyHorizontalScrollView mScroll;
	private ImageView mSwitchLeft;
	private ImageView mSwitchRight;
	private TextView mHoldItemView;
	/**
	 * Page size in pixels, copied from the scroll view; it is zero until a layout has measured it.
	 */
	private int mPageWidth;
	private int mPageHeight;
	private OnSwitchItemChickListener onSwitchItemChickListener;
	private RecordInfo currRecordInfo;
	/**
	 * Zero-based index of the page in view.
	 */
	private int mCurrentNum;

	public void setOnSwitchItemChickListener(OnSwitchItemChickListener onSwitchItemChickListener){
		this.onSwitchItemChickListener = onSwitchItemChickListener;
	}
	public SwitchContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_record_switch_view, this);
		mContent = (LinearLayout) findViewById(R.id.switch_content_layout);
		mScroll = (MyHorizontalScrollView) findViewById(R.id.switch_content_scroll);
		mSwitchLeft = (ImageView) findViewById(R.id.switch_left);
		mSwitchRight = (ImageView) findViewById(R.id.switch_right);
		// Measures the page size once. The listener stays attached through zero-width layouts and
		// removes itself at the first nonzero width.
		mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				mPageWidth = mScroll.getWidth();
				mPageHeight = mScroll.getHeight();
				Log.d("bbq", "w:" + mPageWidth);
				if(mPageWidth != 0){
					mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}
	
	public void setSwitchContents(final RecordInfo curRecord,final List<RecordInfo> records){
		// Before the page size is known, the build waits for a layout with nonzero width. Either
		// way the scroll listener is attached once the view is built.
		if(mPageWidth == 0 || mPageHeight == 0){
			mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					mPageWidth = mScroll.getWidth();
					mPageHeight = mScroll.getHeight();
					if(mPageWidth != 0){
						mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						setupView(curRecord, records);
						mScroll.setOnScrollChangeListener(SwitchContentView.this);
					}
				}
			});
		}else{
			setupView(curRecord, records);
			mScroll.setOnScrollChangeListener(this);
		}
	}
	
	/**
	 * Rebuilds every page from contents; a null or empty list throws. In this method,
	 * currRecordInfo names the parameter, not the field.
	 */
	private void setupView(RecordInfo currRecordInfo,List<RecordInfo> contents){
		if(contents == null || contents.isEmpty()){
			throw new NullPointerException("SwitchContentView's content is null");
		}
		// This compares references, so a different object for the same record still replaces the
		// field and sends the record-change broadcast.
		if(this.currRecordInfo == null || this.currRecordInfo != currRecordInfo){
			this.currRecordInfo = currRecordInfo;
			SetChangeBroadCast.sendSetBroadcast(getContext(), "com.evsavo.project.RECORD_CHANGE");
		}
		mContent.removeAllViews();
		for (int i = 0; i < contents.size(); i++) {
			final RecordInfo record = contents.get(i);
			// Every sixth item opens a new full-size page. For example, 14 records open pages at
			// indices 0, 6 and 12, and the last page holds one row.
			if(i%PAGE_ITEM == 0){
				LinearLayout page = new LinearLayout(getContext());
				page.setOrientation(LinearLayout.VERTICAL);
				LayoutParams lp = new LayoutParams(mPageWidth, mPageHeight);
				mContent.addView(page, lp);
			}
			// Every second item opens a new row, a third of the page high, on the newest page.
			if(i%2 == 0){
				LinearLayout ll = new LinearLayout(getContext());
				ll.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams lp = new LayoutParams(mPageWidth, mPageHeight/3);
				LinearLayout page = (LinearLayout)mContent.getChildAt(mContent.getChildCount()-1);
				page.addView(ll, lp);
			}
			final TextView tv = new TextView(getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.color_app_normal));
			// A default record shows empty text unless it is named Preference.FISH. In that case
			// its display name is parsed as an int and passed to setText(int), which reads it as a
			// string resource id.
			if(record.isDefault()){
				if(Preference.FISH.equals(record.getName())){
					tv.setText(Integer.parseInt(record.getNameDisplay()));
				}else{
					tv.setText("");
				}
			}else{
				tv.setText(record.getName());
			}
			tv.setBackgroundResource(record.getBackgroundResUnSelect());
			tv.setTag(record);
			// Items are only ever appended, so the newest page and its newest row are where this
			// item belongs.
			LinearLayout linearLayout = (LinearLayout)mContent.getChildAt(mContent.getChildCount()-1);
			LinearLayout horizontalLayout = (LinearLayout)linearLayout.getChildAt(linearLayout.getChildCount()-1);
			LinearLayout gravity = new LinearLayout(getContext());
			// Only the third and fourth items overall, the middle row of the first page, lean
			// toward the left and right edges with 20px padding; all other items are centred.
			if(i==2){
				gravity.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				gravity.setPadding(20, 0, 0, 0);
			}else if(i==3){
				gravity.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				gravity.setPadding(0, 0, 20, 0);
			}else{
				gravity.setGravity(Gravity.CENTER);
			}
			// Each cell is half the page wide and a third high, and its text is a third wide and a
			// quarter high. On a 600x300 page, a cell is 300x100 and its text 200x75.
			LayoutParams tvlp = new LayoutParams(mPageWidth /3,  mPageHeight /4);
			LayoutParams lp = new LayoutParams(mPageWidth /2, mPageHeight /3);
			gravity.addView(tv,tvlp);
			horizontalLayout.addView(gravity, lp);
			// The selection is matched by name. The matching item is styled as selected, which
			// fires the listener during the build, and its page becomes current; for example,
			// index 8 gives page 1.
			if(currRecordInfo != null && currRecordInfo.getName().equals(record.getName())){
				changeCurrItem(tv,record);
				mCurrentNum = i/PAGE_ITEM;
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the item that is already selected does nothing, so the listener is
					// not called again for it.
					if(mHoldItemView == tv){
						return;
					}
					changeCurrItem(tv, record);
				}
			});
		}
		mSwitchLeft.setOnClickListener(this);
		mSwitchRight.setOnClickListener(this);
		// Only the first name match schedules the scroll. With no match, nothing scrolls and this
		// call does not refresh the arrows.
		for(int i=0;i<contents.size();i++){
			if(currRecordInfo != null && contents.get(i).getName().equals(currRecordInfo.getName())){
				mCurrentNum = i/PAGE_ITEM;
				// The new pages have no width until the next layout, so the jump to the selected
				// page waits for it. Page 2 at width 600 scrolls to 1200px, whatever the current
				// offset.
				mScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						mScroll.smoothScrollTo(mCurrentNum * mPageWidth, 0);
						updateArrowStatus();
						Log.d("bbq", "page:"+ mCurrentNum + " w:"+mPageWidth);
						mScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
				break;
			}
		}
	}
	
	/**
	 * 选中后的item
	 * @param tv
	 * @param record
	 */
	private void changeCurrItem(TextView tv, final RecordInfo record) {
		// The new item turns black with its selected background. The previously held item gets the
		// normal colour and the unselected background of the record in its tag.
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundResource(record.getBackgroundRes());
		if(mHoldItemView != null){
			mHoldItemView.setTextColor(getResources().getColor(R.color.color_app_normal));
			RecordInfo holdRecord = (RecordInfo) mHoldItemView.getTag();
			mHoldItemView.setBackgroundResource(holdRecord.getBackgroundResUnSelect());
		}
		mHoldItemView = tv;
		if(onSwitchItemChickListener != null){
			// The only call passes false for isHomeRefresh.
			onSwitchItemChickListener.onSwitchItemChilck(record,false);
		}
	}
	
	/**
	 * One page hides both arrows. Otherwise, the first page hides only the left arrow, the last
	 * page only the right, and any page between shows both. The one-page test comes first because
	 * page 0 is then also the last page.
	 */
	private void updateArrowStatus(){
		if(mContent.getChildCount() == 1){
			mSwitchLeft.setImageResource(R.drawable.icon_switch_left_hide);
			mSwitchRight.setImageResource(R.drawable.icon_switch_right_hide);
		}else if(mCurrentNum == 0){
			mSwitchLeft.setImageResource(R.drawable.icon_switch_left_hide);
			mSwitchRight.setImageResource(R.drawable.icon_switch_right_normal);
		}else if(mCurrentNum == mContent.getChildCount() -1){
			mSwitchLeft.setImageResource(R.drawable.icon_switch_left_normal);
			mSwitchRight.setImageResource(R.drawable.icon_switch_right_hide);
		}else{
			mSwitchLeft.setImageResource(R.drawable.icon_switch_left_normal);
			mSwitchRight.setImageResource(R.drawable.icon_switch_right_normal);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_left:
			// The index stops at 0, but the one-page scroll is issued either way; the right arrow
			// likewise stops the index at the last page.
			mCurrentNum = mCurrentNum == 0 ? 0 : mCurrentNum -1;
			mScroll.smoothScrollBy(-mPageWidth, 0);
			updateArrowStatus();
			break;
		case R.id.switch_right:
			mCurrentNum = mCurrentNum == mContent.getChildCount() -1 ? mContent.getChildCount() -1 : mCurrentNum +1;
			mScroll.smoothScrollBy(mPageWidth, 0);
			updateArrowStatus();
			break;
		}
	}
	@Override
	public void onScrollChange(MyHorizontalScrollView.ChangeStatus status) {
		// A scroll report moves the index one page with the same clamping as the arrows, and the
		// arrow images are refreshed for any status.
		switch (status) {
		case Left:
			mCurrentNum = mCurrentNum == 0 ? 0 : mCurrentNum -1;
			break;
		case Right:
			mCurrentNum = mCurrentNum == mContent.getChildCount() -1 ? mContent.getChildCount() -1 : mCurrentNum +1;
			break;
		}
		updateArrowStatus();
	}
	
	@Override
	public int getPageNum(){
		return mCurrentNum;
	}
	
	public interface OnSwitchItemChickListener{
		void onSwitchItemChilck(RecordInfo info,boolean isHomeRefresh);
	}
}
