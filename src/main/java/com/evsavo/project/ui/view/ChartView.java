/*
 * Plots temperature readings against time as a line chart on black, with axes, a dashed grid,
 * min/max labels and start/current time labels. Geometry is computed once in a global-layout
 * callback, which sets isCanDraw and notifies OnInitDoneListener; until then onDraw paints only
 * black. Readings arrive as a whole list through setTemperatures, which rebuilds the marks and
 * path at once, or one at a time through setTemperature into a queue that DrawThread drains every
 * 500 ms, rescaling all marks. The mListPoint monitor guards the marks and both paths between that
 * thread and onDraw. Stored temperatures are treated as Celsius and converted only for plotting
 * and labels.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evsavo.project.R;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.TemperatureUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ChartView extends View {

    private Paint mPaint;
    private Paint mTextPaint;
    private Paint mBgPaint;
    private Paint mNullPaint;
    /**
     * Plotted marks in arrival order; consecutive equal temperatures collapse into the first one,
     * so this is the list of change points.
     */
    private List<Mark> mListPoint;
    private Point mStartPoint;
    private Point mXEndPoint;
    private Point mYEndPoint;
    /**
     * Readings handed in by setTemperature and waiting for DrawThread; locked on itself,
     * separately from mListPoint.
     */
    private LinkedList<TempInfo> mTempQueue;
    /**
     * Running Celsius extremes, shared by setTemperatures and DrawThread through isFirst, so they
     * keep growing across both paths until the view is recreated.
     */
    private int mMaxTemperature, mMinTemperature;
    private SimpleDateFormat mSdf;
    private int mXLength, mYLength;
    private int textPaintSize;
    private long mStartTime;
    /**
     * Right end of the time axis: the newest reading's time, or the wall clock on a DrawThread
     * tick with no reading.
     */
    private long mCurTime;
    private Rect mMaxBound, mMinBound;
    private Path mXPath, mYPath, mBGPath;
    private Path mNullPath = new Path();
    /**
     * Pixels per degree in the display unit, last written by whichever of setTemperatures or
     * DrawThread ran most recently.
     */
    private float yUniform;
    private DrawThread mDrawThread;
    private final int PAINT_COLOR=getResources().getColor(R.color.color_app_normal);
    private Path mPointPath=new Path();
    private boolean isFirst=true;//是否第一条数据
    private OnInitDoneListener listener;
    private boolean isCanDraw;

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mListPoint = new ArrayList<>();
        mSdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        mTempQueue = new LinkedList<>();
        mPointPath = new Path();
        mNullPath = new Path();
        mPaint = new Paint();
        mPaint.setDither(true);//设置防抖动
        mPaint.setAntiAlias(true);//设置抗锯齿
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeCap(Cap.ROUND);
        mPaint.setStrokeJoin(Join.ROUND);
        mPaint.setColor(PAINT_COLOR);
        mPaint.setStrokeWidth(5);

        mTextPaint = new Paint();
        mTextPaint.setColor(PAINT_COLOR);
        mTextPaint.setAntiAlias(true);//设置抗锯齿
        mTextPaint.setDither(true);//设置防抖动

        mTextPaint.setStrokeJoin(Join.ROUND);
        mTextPaint.setStrokeCap(Cap.ROUND);

        mBgPaint = new Paint();
        PathEffect pe_grid = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mBgPaint.setPathEffect(pe_grid);
        mBgPaint.setColor(getResources().getColor(R.color.bg_divide_line));
        mBgPaint.setStrokeJoin(Join.ROUND);
        mBgPaint.setStrokeCap(Cap.ROUND);
        mBgPaint.setStyle(Style.STROKE);

        mNullPaint = new Paint();
        PathEffect pe_dash = new DashPathEffect(new float[]{5, 5, 5, 5}, 5);
        mNullPaint.setPathEffect(pe_dash);
        mNullPaint.setColor(PAINT_COLOR);
        mNullPaint.setStrokeJoin(Join.ROUND);
        mNullPaint.setStrokeCap(Cap.ROUND);
        mNullPaint.setStyle(Style.STROKE);
        mNullPaint.setStrokeWidth(2);
        // Layout sizes are unknown in the constructor, so axis geometry waits for the first layout
        // pass; the listener removes itself so the geometry is fixed from then on.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Example for a 1280x720 view: text size 50, X axis 960 px, Y axis 360 px,
                        // Y top at (210, 120), origin at (210, 480), X end at (1170, 480).
                        textPaintSize = getWidth() * 50 / 1280;
                        mXLength = getWidth() * 3 / 4;
                        mYLength = getHeight() / 2;
                        mYEndPoint = new Point((getWidth() - mXLength) / 2 + 50, getHeight() / 6);
                        mStartPoint = new Point(mYEndPoint.x, mYEndPoint.y + mYLength);
                        mXEndPoint = new Point(mStartPoint.x + mXLength, mYEndPoint.y + mYLength);
                        // Set only after the points exist, because onDraw and the point math
                        // dereference them.
                        isCanDraw=true;
                        Log.d("bbq", "o:" + mStartPoint.x + "-" + mStartPoint.y + " x:" + mXEndPoint.x + "-" + mXEndPoint.y + " y:" + mYEndPoint.x + "-" + mYEndPoint.y);
                        invalidate();
                        if (listener != null) {
                            listener.onInitDone();
                        }
                    }

                }
        );
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * Called from any thread; the reading is plotted on DrawThread's next tick, and that thread is
     * started only by setTemperatures.
     */
    public void setTemperature(TempInfo tempInfo) {
        synchronized (mTempQueue) {
            mTempQueue.addLast(tempInfo);
        }
    }

    /**
     * Replaces all marks with the given list, scaling each point with the extremes and elapsed
     * time known at that moment in the loop, so earlier points are not rescaled until DrawThread
     * runs.
     */
    public void setTemperatures(List<TempInfo> temperatures) {

        // Unit setting read once per call; anything other than "C" plots in Fahrenheit.
        boolean isCentigrade = "C".equals(RunningPool.getInstance().getTemUnix(getContext()));
        synchronized (mListPoint) {
            mListPoint.clear();
            mPointPath.reset();
            mNullPath.reset();
            for (int i = 0; i < temperatures.size(); i++) {
                TempInfo tempInfo = temperatures.get(i);
                Mark mMark = new Mark();
                int currentTemp = tempInfo.getTemp();
                if (isFirst) {
                    mMinTemperature = currentTemp;
                    mMaxTemperature = currentTemp;
                    isFirst = false;
                } else {
                    if (mMaxTemperature < currentTemp) {
                        mMaxTemperature = currentTemp;
                    }
                    if (mMinTemperature > currentTemp) {
                        mMinTemperature = currentTemp;
                    }
                }
                mCurTime = tempInfo.getTime();
                mMark.time = tempInfo.getTime();
                mMark.temperature = currentTemp;
                float xUniform, yUniform = 1;
                int minY = isCentigrade ? mMinTemperature : TemperatureUtils.centigradeToFahrenheit(mMinTemperature);
                int maxY = isCentigrade ? mMaxTemperature : TemperatureUtils.centigradeToFahrenheit(mMaxTemperature);
                // Elapsed seconds use long division, so a span under one second gives 0 and the
                // scale falls back to 1. Example: 60 000 ms over a 960 px axis gives 16 px per
                // second.
                xUniform = ((mCurTime - mStartTime) / 1000) == 0 ? 1 : (float) mXLength / ((mCurTime - mStartTime) / 1000);
                // Example: min 20, max 30 on a 360 px axis gives 36 px per degree, so 25 lands at
                // y = 480 - 5*36 = 300. With equal extremes the scale is 1 and every point sits on
                // the X axis.
                yUniform = maxY == minY ? 1 : (float) mYLength / (maxY - minY);
                this.yUniform = yUniform;
                // 只有温度变化时才新增点
                if (mListPoint.isEmpty() || currentTemp != mListPoint.get(mListPoint.size() - 1).temperature) {
                    mListPoint.add(mMark);
                    mMark.point.x = (int) (mStartPoint.x + (mMark.time - mStartTime) / 1000 * xUniform);
                    mMark.point.y = (int) (mStartPoint.y - ((isCentigrade ? mMark.temperature : TemperatureUtils.centigradeToFahrenheit(mMark.temperature)) - minY) * yUniform);


                    if (i == 0) {
                        mPointPath.moveTo(mMark.point.x, mMark.point.y);
                    } else {
                        mPointPath.lineTo(mMark.point.x, mMark.point.y);
                    }
                }
            }
        }
        // A new DrawThread is created only when none is running, so repeated calls share one.
        invalidate();
        if (mDrawThread == null) {
            mDrawThread = new DrawThread();
            mDrawThread.start();
        }
        Log.e("char", "invalidate");
    }

    /**
     * Rebuilds axis, grid and label geometry on every frame; the paths are reset each time so
     * lines do not accumulate.
     */
    private void drawXY(Canvas canvas) {
        if (mXPath == null) {
            mXPath = new Path();
        }
        if (mYPath == null) {
            mYPath = new Path();
        }
        if (mBGPath == null) {
            mBGPath = new Path();
        }
        mXPath.reset();
        mYPath.reset();
        mBGPath.reset();

        mXPath.moveTo(mStartPoint.x, mStartPoint.y);
        mXPath.lineTo(mXEndPoint.x, mXEndPoint.y);
        mYPath.moveTo(mStartPoint.x, mStartPoint.y);
        mYPath.lineTo(mYEndPoint.x, mYEndPoint.y);

        if (mMaxBound == null) {
            mMaxBound = new Rect();
        }
        if (mMinBound == null) {
            mMinBound = new Rect();
        }
        String maxT = mMaxTemperature + "°" + "C";
        mTextPaint.setTextSize(textPaintSize);
        // The Celsius max string is measured only to size and place the time labels below the
        // axis.
        mTextPaint.getTextBounds(maxT, 0, maxT.length(), mMaxBound);

        String maxS;
        String minS;

        if ("C".equals(RunningPool.getInstance().getTemUnix(getContext()))) {
            maxS = mMaxTemperature + "°" + "C";
            minS = mMinTemperature + "°" + "C";
        } else {
            maxS = TemperatureUtils.centigradeToFahrenheit(mMaxTemperature) + "°" + "F";
            minS = TemperatureUtils.centigradeToFahrenheit(mMinTemperature) + "°" + "F";
        }

        if (mMinBound == null) {
            mMinBound = new Rect();
        }
        mTextPaint.getTextBounds(minS, 0, minS.length(), mMinBound);

        // 背景网格，间距 20 像素
        int vCount = (mXEndPoint.x - mStartPoint.x) / 20;
        int hCount = (mStartPoint.y - mYEndPoint.y) / 20;

        for (int i = 1; i < vCount; i++) {
            Path vPath = new Path();
            vPath.moveTo(mStartPoint.x + 20 * i, mStartPoint.y);
            vPath.lineTo(mYEndPoint.x + 20 * i, mYEndPoint.y);
            mBGPath.addPath(vPath);
        }
        for (int i = 1; i < hCount; i++) {
            Path hPath = new Path();
            hPath.moveTo(mStartPoint.x, mStartPoint.y - 20 * i);
            hPath.lineTo(mXEndPoint.x, mXEndPoint.y - 20 * i);
            mBGPath.addPath(hPath);
        }

        // Both temperature labels are right-aligned 15 px left of the Y axis, max at the top and
        // min at the origin.
        canvas.drawText(maxS, mYEndPoint.x - mMaxBound.width() - 15, mYEndPoint.y + mMaxBound.height(), mTextPaint);
        canvas.drawText(minS, mYEndPoint.x - mMinBound.width() - 15, mStartPoint.y, mTextPaint);
        canvas.drawPath(mBGPath, mBgPaint);
        canvas.drawText(mSdf.format(new Date(mStartTime)), mStartPoint.x, mStartPoint.y + mMaxBound.height() * 2, mTextPaint);
        // Current time is shifted left by one and a half label widths so it stays under the end of
        // the X axis.
        canvas.drawText(mSdf.format(new Date(mCurTime)), mXEndPoint.x - mMaxBound.width() * 3 / 2, mXEndPoint.y + mMaxBound.height() * 2, mTextPaint);

        canvas.drawPath(mXPath, mPaint);
        canvas.drawPath(mYPath, mPaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared to black every frame, including before layout has supplied geometry.
        canvas.drawColor(Color.BLACK);
        if(isCanDraw){
            // Holding the list lock keeps DrawThread from resetting the paths while they are being
            // drawn.
            synchronized (mListPoint) {
                drawXY(canvas);
                canvas.drawPath(mPointPath, mPaint);
                canvas.drawPath(mNullPath, mNullPaint);
            }
        }
        super.onDraw(canvas);
    }

    // 每 500 毫秒取出队列中的温度并重新计算曲线
    private class DrawThread extends Thread {
        /**
         * Kept across ticks, so a tick without a new reading reuses the last computed vertical
         * range.
         */
        private int maxY, minY;
        private float xUniform;

        @Override
        public void run() {
            try {
                // Loop ends when interrupted while running, or through the catch when interrupted
                // during sleep.
                while (!isInterrupted()) {

                    synchronized (mListPoint) {
                        // Cleared every tick so the dashed line only shows while no reading
                        // arrives.
                        mNullPath.reset();
                        TempInfo tempInfo = null;
                        synchronized (mTempQueue) {
                            if (!mTempQueue.isEmpty()) {
                                tempInfo = mTempQueue.removeFirst();
                            }
                        }
                        Mark mMark = new Mark();

                        boolean isCentigrade = "C".equals(RunningPool.getInstance().getTemUnix(getContext()));
                        if (tempInfo != null) {
                            int currentTemp = tempInfo.getTemp();
                            if (isFirst) {
                                mMinTemperature = currentTemp;
                                mMaxTemperature = currentTemp;
                                isFirst = false;
                            } else {
                                if (mMaxTemperature < currentTemp) {
                                    mMaxTemperature = currentTemp;
                                }
                                if (mMinTemperature > currentTemp) {
                                    mMinTemperature = currentTemp;
                                }
                            }
                            mCurTime = tempInfo.getTime();
                            mMark.time = tempInfo.getTime();
                            Log.d("bbq", "time:" + mMark.time);
                            mMark.temperature = currentTemp;
                            minY = isCentigrade ? mMinTemperature : TemperatureUtils.centigradeToFahrenheit(mMinTemperature);
                            maxY = isCentigrade ? mMaxTemperature : TemperatureUtils.centigradeToFahrenheit(mMaxTemperature);
                            yUniform = maxY == minY ? 1 : (float) mYLength / (maxY - minY);
                            if (mListPoint.isEmpty() || currentTemp != mListPoint.get(mListPoint.size() - 1).temperature) {
                                mListPoint.add(mMark);
                            }
                        } else {
                            // With no reading the time axis stretches to now, compressing existing
                            // points leftwards and advancing the end-time label.
                            mCurTime = System.currentTimeMillis();
                        }
                        xUniform = ((mCurTime - mStartTime) / 1000) == 0 ? 1 : (float) mXLength / ((mCurTime - mStartTime) / 1000);

                        // Every mark is recomputed because both scales may change with each tick.
                        mPointPath.reset();
                        if (!mListPoint.isEmpty()) {
                            for (int i = 0; i < mListPoint.size(); i++) {
                                Mark mark = mListPoint.get(i);
                                mark.point.x = (int) (mStartPoint.x + (mark.time - mStartTime) / 1000 * xUniform);
                                mark.point.y = (int) (mStartPoint.y - ((isCentigrade ? mark.temperature : TemperatureUtils.centigradeToFahrenheit(mark.temperature)) - minY) * yUniform);
                                Log.d("bbq", "point:" + mark.point.x + "-" + mark.point.y);
                                if (i == 0) {
                                    mPointPath.moveTo(mark.point.x, mark.point.y);
                                } else {
                                    mPointPath.lineTo(mark.point.x, mark.point.y);
                                }
                            }
                        }
                        // With no new reading, a dashed line runs from the last point to the right
                        // edge. With no mark or a single mark it starts on the Y axis at half height
                        // instead.
                        if (tempInfo == null) {
                            Point start = new Point();
                            if (mListPoint.size() <= 1) {
                                start.x = mStartPoint.x;
                                start.y = mStartPoint.y - mYLength / 2;
                            } else {
                                start.x = mListPoint.get(mListPoint.size() - 1).point.x;
                                start.y = mListPoint.get(mListPoint.size() - 1).point.y;
                            }
                            mNullPath.moveTo(start.x, start.y);
                            mNullPath.lineTo(mXEndPoint.x, start.y);
                            Log.d("bbq", "虚线:start:" + start + " end:" + mXEndPoint.x + "-" + start.y);
                        }
                    }
                    // Called from this worker thread, so redraw is requested with postInvalidate
                    // rather than invalidate.
                    postInvalidate();
                    // Sleeping outside the lock lets onDraw take it between ticks.
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One plotted reading; point holds screen pixels and is overwritten on every rescale.
     */
    private class Mark {
        long time;
        int temperature;
        Point point = new Point();
    }

    public void setOnInitDoneListener(OnInitDoneListener listener) {
        this.listener = listener;
    }

    public interface OnInitDoneListener {
        void onInitDone();
    }

    /**
     * Drops the thread reference so the next setTemperatures starts a fresh one; the extremes are
     * left as they are.
     */
    public void stop() {
        if (mDrawThread != null) {
            mDrawThread.interrupt();
            mDrawThread = null;
        }

        synchronized (mListPoint) {
            mListPoint.clear();
            mPointPath.reset();
            mNullPath.reset();
        }
    }
}
