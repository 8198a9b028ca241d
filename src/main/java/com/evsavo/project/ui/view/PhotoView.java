/*
 * Displays one bitmap stretched to the full screen width and to the screen height minus the
 * window's top inset, and can compose it with a second bitmap into an offscreen image for sharing.
 * setActivity must be called before the view draws a bitmap or builds a share image, because every
 * size comes from that activity's screen and window. setBitmap swaps the image and requests a
 * redraw; release recycles it.
 */
package com.evsavo.project.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evsavo.project.utils.ViewUtils;

public class PhotoView extends View {

	/**
	 * Source of the screen size and window frame used for every destination rectangle.
	 */
	private Activity activity;
	private Bitmap bitmap;

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap,
					null,
					new Rect(0, 0, ViewUtils.getScreenWidth(activity),
							ViewUtils.getScreenHeight(activity) - this.getTopBarHeight()),
					new Paint());
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Makes a view-sized ARGB_8888 bitmap, draws the current image as draw does, then draws bg
	 * across the screen width from row toph down for bg's own height, so bg covers that band.
	 * Needs a current image and a laid-out view, since createBitmap rejects a zero width or
	 * height.
	 */
	public Bitmap getShareImageView(Bitmap bg, int toph) {
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.drawBitmap(this.bitmap, null, new Rect(0, 0, ViewUtils.getScreenWidth(activity),
				ViewUtils.getScreenHeight(activity) - this.getTopBarHeight()), new Paint());
		c.drawBitmap(bg, null, new Rect(0, toph, ViewUtils.getScreenWidth(activity), toph + bg.getHeight()),
				new Paint());
		c.save(Canvas.ALL_SAVE_FLAG);
		c.restore();
		return bitmap;
	}


	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		postInvalidate();
	}

	/**
	 * The bitmap is recycled here, so it must not be drawn or shared afterwards unless setBitmap
	 * gives a new one.
	 */
	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * The visible frame's top is the height the window gives to the status bar, which is left out
	 * of the drawn height.
	 */
	private int getTopBarHeight() {
		Rect rectangle = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
		return rectangle.top;
	}

}
