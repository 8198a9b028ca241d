package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replaces the SlidingMenu library's view (old package com.slidingmenu.lib, not served). Written
 * from MainActivity's calls only. The menu lies behind at the left, behind-width wide; the content
 * lies above it. showMenu slides the content aside by that width to reveal the menu, showContent
 * slides it back; while the menu opens its shown part is dimmed by the fade degree, less as it
 * opens further.
 */
public class SlidingMenu extends ViewGroup {

	private static final int SLIDE_DURATION = 250;

	private View mContent;
	private View mMenu;
	private int mBehindWidth;
	private float mFadeDegree;
	private boolean mMenuShowing;
	/** 0 菜单关闭，1 菜单全开 */
	private float mOpenRatio;
	private ValueAnimator mAnimator;
	private final Paint mFadePaint = new Paint();

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (mContent != null)
			removeView(mContent);
		mContent = view;
		// The last child draws above the menu.
		addView(view);
		setOpenRatio(mOpenRatio);
	}

	public void setMenu(View view) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = view;
		addView(view, 0);
		setOpenRatio(mOpenRatio);
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
		invalidate();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
		setOpenRatio(mOpenRatio);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	private void slideTo(boolean open) {
		mMenuShowing = open;
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(mOpenRatio, open ? 1f : 0f);
		mAnimator.setDuration(SLIDE_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenRatio((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOpenRatio(float ratio) {
		mOpenRatio = ratio;
		// A closed menu is fully covered, so it is hidden.
		if (mMenu != null)
			mMenu.setVisibility(ratio > 0 ? VISIBLE : INVISIBLE);
		if (mContent != null)
			mContent.setTranslationX(ratio * mBehindWidth);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null)
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		if (mMenu != null)
			mMenu.measure(MeasureSpec.makeMeasureSpec(mBehindWidth, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mContent != null)
			mContent.layout(0, 0, r - l, b - t);
		if (mMenu != null)
			mMenu.layout(0, 0, mBehindWidth, b - t);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 菜单露出的部分按 fade 变暗
		int shown = (int) (mOpenRatio * mBehindWidth);
		if (shown > 0 && mFadeDegree > 0) {
			mFadePaint.setColor(Color.argb((int) (mFadeDegree * (1 - mOpenRatio) * 255), 0, 0, 0));
			canvas.drawRect(0, 0, shown, getHeight(), mFadePaint);
		}
	}
}
