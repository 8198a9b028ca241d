package com.ezonwatch.android4g2.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.ezonwatch.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces a wheel picker widget (a library not served), written from TemperatureFragment's and
 * TimeFragment's calls and their layouts. Shows the current item (format applied) between its
 * neighbours; a vertical drag or fling moves the current item by whole items, and the scrolling
 * listeners are told when a touch scroll starts and when the wheel settles. setCurrentItem moves
 * it without telling them.
 */
public class WheelView extends View {

	/** 当前项及上下各一项 */
	private static final int VISIBLE_ITEMS = 3;
	/** A fling runs on for this long at its release speed. */
	private static final float FLING_SECONDS = 0.3f;

	private TextWheelAdapter mAdapter;
	private int mCurrentItem;
	/** 绘制位置（以项为单位），拖动时在 mCurrentItem 半项以内 */
	private float mPosition;
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 主题的文字颜色：当前项不透明，邻项与分隔线半透明 */
	private final int mTextColor;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	/** 触摸滚动已开始、尚未停稳 */
	private boolean mScrolling;
	private ValueAnimator mAnimator;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		mTextColor = a.getColor(0, Color.BLACK);
		a.recycle();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(TextWheelAdapter adapter) {
		mAdapter = adapter;
		setCurrentItem(mCurrentItem);
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** An index outside the items is pulled to the nearest one. */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		mCurrentItem = clamp(index);
		if (animated) {
			slideTo(mCurrentItem);
		} else {
			if (mAnimator != null)
				mAnimator.cancel();
			mPosition = mCurrentItem;
			invalidate();
		}
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(getCount() - 1, index));
	}

	private float getItemHeight() {
		return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : mPaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = mPaint.measureText("0");
		for (int i = 0; i < getCount(); i++)
			width = Math.max(width, mPaint.measureText(mAdapter.getItemText(i)));
		setMeasuredDimension(resolveSize((int) (width * 2), widthMeasureSpec),
				resolveSize((int) (mPaint.getTextSize() * 2 * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
		// 上下两条线框出当前项
		mPaint.setColor(mTextColor);
		mPaint.setAlpha(60);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mPaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mPaint);
		int first = (int) Math.floor(mPosition) - VISIBLE_ITEMS / 2 - 1;
		for (int i = Math.max(0, first); i < getCount() && i <= first + VISIBLE_ITEMS + 2; i++) {
			mPaint.setColor(mTextColor);
			mPaint.setAlpha(i == mCurrentItem ? 255 : 100);
			canvas.drawText(mAdapter.getItemText(i), getWidth() / 2f, centerY + (i - mPosition) * itemHeight + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			// Catching a wheel that is still settling carries on the same scroll.
			mDragging = mScrolling;
			if (mAnimator != null)
				mAnimator.cancel();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				startScrolling();
			}
			if (mDragging) {
				// 手指下移露出前面的项
				float position = mPosition + (mLastY - event.getY()) / getItemHeight();
				mPosition = Math.max(-0.4f, Math.min(getCount() - 0.6f, position));
				mCurrentItem = clamp(Math.round(mPosition));
				invalidate();
			}
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getYVelocity();
				float target = mPosition;
				if (Math.abs(velocity) > mMinFlingVelocity)
					target -= velocity * FLING_SECONDS / getItemHeight();
				mCurrentItem = clamp(Math.round(target));
			}
			if (mDragging || mPosition != mCurrentItem)
				slideTo(mCurrentItem);
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (mScrolling)
			return;
		mScrolling = true;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners))
			listener.onScrollingStarted(this);
	}

	/** 滚到整项上停稳；触摸滚动停稳时通知监听者 */
	private void slideTo(int item) {
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(mPosition, item);
		mAnimator.setDuration((long) Math.min(800, 150 + 100 * Math.abs(item - mPosition)));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPosition = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCancelled)
					return;
				mPosition = mCurrentItem;
				invalidate();
				if (mScrolling) {
					mScrolling = false;
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners))
						listener.onScrollingFinished(WheelView.this);
				}
			}
		});
		mAnimator.start();
	}
}
