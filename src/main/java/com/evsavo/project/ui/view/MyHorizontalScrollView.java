/*
 * Horizontal scroll view that moves by whole view widths. On release it compares the drag distance
 * with a quarter of the width, then smooth-scrolls to the previous, next or current page, taking
 * the current page from the listener and reporting the direction. The listener is consulted on
 * every release, so it has to be set before touch input arrives.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private OnScrollChangeListener onScrollChangeListener;

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int mLastMotionX = -9999, mStartLeft;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Screen coordinates are used so scrolling the view itself does not shift the measured
        // finger position.
        int x = (int) ev.getRawX();

        boolean rst = false;
        int action = ev.getAction();
        // The default handling runs first, so normal dragging still moves the content and its
        // result is returned unchanged.
        rst = super.onTouchEvent(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mStartLeft = 0;
                Log.d("bbq", "mLastMotionX:" + mLastMotionX);
                break;
            case MotionEvent.ACTION_MOVE:
                // -9999 表示上一次手势已结束，需要重新记录起点
                if (mLastMotionX == -9999) {
                    mLastMotionX = x;
                    mStartLeft = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Positive when the finger moved left, which scrolls to the right page. Example:
                // with width 1080 the threshold is 270, so a 300 px left drag from page 0 scrolls to
                // 1080 and reports Right.
                mStartLeft =  mLastMotionX - x;
                if (Math.abs(mStartLeft) > getWidth() / 4) {

                    if (mStartLeft < 0) {
                        Log.d("bbq", "左:" + mStartLeft);
                        // A negative distance means a rightward drag, so the target is one page
                        // before the listener's current page.
                        smoothScrollTo((onScrollChangeListener.getPageNum() - 1) * getWidth(), 0);
                        onScrollChangeListener.onScrollChange(ChangeStatus.Left);
                    } else {
                        Log.d("bbq", "右:" + mStartLeft);
                        smoothScrollTo((onScrollChangeListener.getPageNum() + 1) * getWidth(), 0);
                        onScrollChangeListener.onScrollChange(ChangeStatus.Right);
                    }

                } else {
                    // Drags within the threshold snap back to the current page and report nothing.
                    smoothScrollTo(onScrollChangeListener.getPageNum() * getWidth(), 0);
                    if (mStartLeft < 0) {
                        Log.d("bbq", "还原-左:" + mStartLeft);
                    } else {
                        Log.d("bbq", "还原-右:" + mStartLeft);
                    }
                }
                mLastMotionX = -9999;
                break;
        }
        return rst;
    }

    /**
     * 页面变更方向枚举
     */
    public enum ChangeStatus {
        Left, Right
    }

    /**
     * getPageNum supplies the current page index; the scroll target is that index times the view
     * width.
     */
    public interface OnScrollChangeListener {
        public void onScrollChange(ChangeStatus status);

        public int getPageNum();
    }

}
