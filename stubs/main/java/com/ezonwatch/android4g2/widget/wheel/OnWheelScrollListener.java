package com.ezonwatch.android4g2.widget.wheel;

/**
 * Replaces the wheel picker's scrolling listener (a library not served), written from
 * TemperatureFragment's and TimeFragment's calls: told when a touch scroll starts and when the
 * wheel has settled on an item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
