/*
 * Serves pages to a ViewPager, whereas MuPDF's adapter is a BaseAdapter that renders each page to
 * a bitmap.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 替代品：代替 PDF 渲染库 com.artifex.mupdfdemo 的页面适配器（没有重建那个库，这里是一个简单的替身）。
 * 每页一个白色的普通页面视图，显示页码（"1 / 3"）。
 */
public class MuPDFPageAdapter extends PagerAdapter {
	private final Context mContext;
	private final MuPDFCore mCore;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	@Override
	public int getCount() {
		return mCore.countPages();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TextView page = new TextView(mContext);
		page.setBackgroundColor(Color.WHITE);
		page.setTextColor(Color.BLACK);
		page.setGravity(Gravity.CENTER);
		page.setText((position + 1) + " / " + getCount());
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
