package com.ezonwatch.android4g2.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * Replaces the wheel picker's text adapter (a library not served), written from
 * TemperatureFragment's and TimeFragment's calls: the list's items, each shown through the format
 * (e.g. "%s"). The list is kept, not copied.
 */
public class TextWheelAdapter {

	private final List<String> mItems;
	private final String mFormat;

	public TextWheelAdapter(Context context, List<String> items, String format) {
		mItems = items;
		mFormat = format;
	}

	public int getItemsCount() {
		return mItems.size();
	}

	public String getItemText(int index) {
		return String.format(mFormat, mItems.get(index));
	}
}
