/*
 * Draws a rotated dial bitmap and a filled black pie wedge whose size follows a temperature
 * reading measured against a total. setProgress stores the reading, and countDegrss turns it into
 * a target angle. A background thread then moves the shared drawn angle toward that target in 15
 * steps, calling postInvalidate after each one. The isAnim and newProgress flags are guarded by
 * the view's monitor, so readings that arrive during an animation trigger one more countDegrss
 * when it ends. onDraw draws nothing until the first layout has loaded the bitmap.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evsavo.project.R;
import com.evsavo.project.utils.bitmap.BitmapUtils;

public class MyProgressView extends View{
	private final int PAINT_SIZE = 1;
	private final float START_DEGREE = 242f, TOTAL_DEGREE = 350f;
	/**
	 * Target angle of the most recent animation; each animation thread caps degrss against it. It
	 * starts at the empty end, 350.
	 */
	private float mCurDegrss = TOTAL_DEGREE;
	private Paint mPaint ;
	private int currTemprature = Integer.MIN_VALUE;
	private RectF mRectF ;
	private int mTotalTemperature;
	private Bitmap bmp;
	private Matrix matrix;
	private final int RANGE = 20;
	private Handler mHandler;
	/**
	 * Angle actually drawn. The animation thread writes it and onDraw reads it.
	 */
	private float degrss;
	/**
	 * isAnim is true while an animation thread runs; newProgress records that a reading arrived
	 * during that time.
	 */
	private boolean newProgress = false,isAnim = false;
	
	public MyProgressView(Context context) {
		super(context);
		init();
	}

	public MyProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
    private void init() {
    	mHandler = new Handler();
    	
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        
        mPaint.setStrokeWidth(PAINT_SIZE);
        mPaint.setColor(Color.BLACK);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bmp = BitmapUtils.loadBitmapRes(getContext(), R.drawable.main_progress);
				// Measured size is only known after layout, so the bitmap is scaled to a square
				// matching the smaller side.
				int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
				bmp = BitmapUtils.zoomImage(bmp, size, size);
				
				// Removing the listener means this runs once, and later size changes do not
				// rescale the bitmap.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
    }
    
    public void setSize(int width,int height){
    	Log.d("bbq", "width:"+width+" height:"+height);
    	// Replaces the arc bounds that onDraw would otherwise derive from the bitmap size.
    	mRectF =  new RectF(0, 0, width, height);
    	invalidate();
    }
    
    public void setTotalTemperature(int totalTemperature){
    	mTotalTemperature = totalTemperature;
    }
    
    public void setProgress(int currProgress){
    	// Stored before locking, so a deferred countDegrss uses the latest reading.
    	currTemprature = currProgress;
		synchronized (this) {
			if(!isAnim){
				countDegrss();
			}else{
				newProgress = true;
			}
		}
    }
    
    // Maps the current temperature to a degree between 60 and 350 and animates towards it
    private void countDegrss(){
    	// Higher readings give smaller angles. With a total of 100, a reading of 0 gives 350, 50
    	// gives 205, and 100 or more gives 60.
    	newProgress = false;
    	isAnim = true;
		float targetDegrss = 0;
		if(currTemprature >= mTotalTemperature){
			targetDegrss = 60;
		}else if(mTotalTemperature <= 0){
			// With a non-positive total, the reading is mapped over the window from total-20 to
			// total. For example, total 0 and reading -10 give 350-290*10/20 = 205.
			targetDegrss = TOTAL_DEGREE - 290f *( currTemprature - (mTotalTemperature - RANGE))/RANGE;
		}else{
			targetDegrss = TOTAL_DEGREE - 290f * currTemprature/mTotalTemperature;
		}
		
		if(targetDegrss < 60){
			targetDegrss = 60;
		}else if(targetDegrss > TOTAL_DEGREE){
			targetDegrss = TOTAL_DEGREE;
		}
		
		if(mCurDegrss < targetDegrss){
			final float value = targetDegrss - mCurDegrss;
			// Set before the thread starts so each step can be capped at the final target.
			mCurDegrss = targetDegrss;
			new Thread(){
				@Override
				public void run() {
					int count = 15;
					for (int i = 0; i < count; i++) {
						// Adds one fifteenth of the gap every 20 ms, about 300 ms in total.
						degrss += value / count;
						if(degrss < 60){
							degrss = 60;
							break;
						}else if(degrss > TOTAL_DEGREE){
							degrss = TOTAL_DEGREE;
							break;
						}
						if(degrss > mCurDegrss){
							degrss = mCurDegrss;
						}
						postInvalidate();
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Snaps to the exact target after float rounding or an early break.
					degrss = mCurDegrss;
					postInvalidate();
					// Clearing isAnim under the lock pairs with setProgress, so a reading is
					// either animated now or flagged here. The repost runs on the Handler created
					// in init.
					synchronized (MyProgressView.this) {
						isAnim = false;
						if(newProgress){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									countDegrss();
								}
							});
						}
					}
				}
			}.start();
		}else if(mCurDegrss > targetDegrss){
			final float value = mCurDegrss - targetDegrss;
			mCurDegrss = targetDegrss;
			new Thread(){
				@Override
				public void run() {
					int count = 15;
					for (int i = 0; i < count; i++) {
						degrss -= value / count;
						if(degrss < 60){
							degrss = 60;
							break;
						}else if(degrss > TOTAL_DEGREE){
							degrss = TOTAL_DEGREE;
							break;
						}
						if(degrss < mCurDegrss){
							degrss = mCurDegrss;
						}
						postInvalidate();
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					degrss = mCurDegrss;
					postInvalidate();
					synchronized (MyProgressView.this) {
						isAnim = false;
						if(newProgress){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									countDegrss();
								}
							});
						}
					}
				}
			}.start();
		}else{
			degrss = targetDegrss;
			mCurDegrss = targetDegrss;
			postInvalidate();
			isAnim = false;
		}
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(bmp == null){
			return ;
		}
		
		// Centres the bitmap in the view.
		canvas.translate((getWidth() - bmp.getWidth()) / 2, (getHeight() - bmp.getHeight()) / 2);
		if(matrix == null){
			matrix = new Matrix();
		}
		matrix.setRotate(300 + degrss, bmp.getWidth() / 2, bmp.getHeight() / 2);
		canvas.drawBitmap(bmp, matrix, mPaint);

		if(mRectF == null){
			mRectF =  new RectF(0, 0, bmp.getWidth()+5, bmp.getHeight()+5);
		}
		// Shifts up-left so the default bounds, 5 px larger than the bitmap, surround it.
		canvas.translate(-5, -5);
		// The wedge starts at 242°, and its sweep is degrss minus 20. That gives 40° at 60 and
		// 330° at 350.
		canvas.drawArc(mRectF, START_DEGREE, degrss - RANGE, true, mPaint);
	}

}
