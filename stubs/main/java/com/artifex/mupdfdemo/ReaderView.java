package com.artifex.mupdfdemo;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * 替代品：代替 PDF 渲染库 com.artifex.mupdfdemo 的阅读视图（没有重建那个库，这里是一个简单的替身）。
 * 一次显示一页，左右滑动翻页；setAdapter 继承自 ViewPager。
 */
public class ReaderView extends ViewPager {

	public ReaderView(Context context) {
		super(context);
	}

	/** 显示第 index 页（从 0 开始） */
	public void setDisplayedViewIndex(int index) {
		setCurrentItem(index, false);
	}
}
