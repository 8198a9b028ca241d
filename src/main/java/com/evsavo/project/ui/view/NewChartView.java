/*
 * Draws a live temperature-over-time line chart that can be pinch-zoomed and dragged. After the
 * first layout gives the view a size, it works out the axis geometry, adds one full-size child
 * view whose onDraw paints the grid, axes, tick labels and data line, and starts a background
 * thread. Every 500 ms that thread takes one queued reading into the shared mark list, widens the
 * time and temperature ranges when a reading passes them, and asks the child to redraw. The zoom
 * level mScale sizes the child in onMeasure and scales every drawn coordinate through mFactor,
 * while pending scroll offsets move the child in onLayout.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evsavo.project.R;
import com.evsavo.project.app.entity.TempInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own gesture and scale listener; onTouchEvent feeds both detectors.
 */
public class NewChartView extends ViewGroup implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Read from resources while the fields initialise, and shared by the line, text, point and
     * no-data paints.
     */
    private final int PAINT_COLOR = getResources().getColor(R.color.color_app_normal);

    /**
     * 时间格式
     */
    private final SimpleDateFormat mSdf = new SimpleDateFormat("HH:mm:ss", Locale.US);


    //文字大小
    private int mTextSize;

    /**
     * x.y轴交点
     */
    private Point mPointZero;
    /**
     * y轴最大点
     */
    private Point mPointYMax;
    /**
     * x轴最大点
     */
    private Point mPointXMax;

    /**
     * 点的半径
     */
    private final int POINT_RADIUS = 5;

    /**
     * 虚线间隔单位
     */
    private final int BG_X_INTERVAL = 20;
    /**
     * Grid spacing in pixels, not multiplied by mFactor, so zooming in adds grid lines rather than
     * spreading them apart.
     */
    private final int BG_Y_INTERVAL = 20;

    /**
     * 时间
     */
    private long mMinTime;
    private long mMaxTime;
    /**
     * Time of the newest reading, or wall-clock time when the queue is empty; mMaxTime is pushed
     * out once this passes it.
     */
    private long mCurTime;

    /**
     * 初始时间长度
     */
    private final int TIME_INIT_INCREASE_VALUE = 1000 * 60;

    /**
     * 初始温度范围
     */
    private final int TEMP_INIT_INCREASE_VALUE = 50;

    /**
     * 超出后增加的时间长度
     */
    private final int TIME_TRIGGER_VALUE = 1000 * 20;

    /**
     * 超出后增加的温度长度
     */
    private final int TEMP_TRIGGER_VALUE = 20;

    /**
     * 坐标点偏移量
     */
    private int mOffset = 20;

    /**
     * x,y轴长度
     */
    private int mXLength;
    /**
     * Set on first layout to 5/6 of the width and 1/2 of the height, e.g. 1066 and 360 px on a
     * 1280x720 view.
     */
    private int mYLength;

    /**
     * 刻度数量
     */
    private int mXUnit = FRIST_UNIT;

    private static final int FRIST_UNIT = 5;
    private static final int SECOND_UNIT = 8;
    private static final int THRID_UNIT = 10;
    /**
     * Tick counts for each axis; onScale switches between 5, 8 and 10 by zoom band, and both axes
     * start at 5.
     */
    private int mYUnit = FRIST_UNIT;

    /**
     * 最大.最小温度
     */
    private int mMaxTempValue;
    private int mMinTempValue;

    /**
     * 坐标点队列
     */
    private LinkedList<TempInfo> mTempQueue;
    /**
     * Preloaded readings, moved into mTempQueue by RunningThread's constructor.
     */
    private List<TempInfo> mTempCache;
    /**
     * Its monitor also guards mLinePath and mNullPath, which the drawing code and the worker
     * thread both touch.
     */
    private List<Mark> mMarkList;

    /**
     * 坐标轴画笔
     */
    private Paint mTextPaint;
    private Paint mLinePaint;
    private Paint mBgPaint;
    private Paint mPointPaint;
    private Paint mNullPaint;

    /**
     * 坐标轴Path
     */
    private Path mXPath;
    private Path mYPath;
    private Path mBgPath;
    private Path mLinePath;
    private Path mNullPath;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * mScale is clamped to MIN_SCALE..MAX_SCALE; mFactor copies it and multiplies every drawn
     * coordinate.
     */
    private float mScale = 1f;
    private float mFactor = 1f;
    /**
     * Pending pan offsets; onLayout applies them and then sets them back to 0.
     */
    private int mXScroll;
    private int mYScroll;
    private static final float MAX_SCALE = 3f;
    private static final float MIN_SCALE = 1f;
    private int mCurY;
    private int mCurX;
    /**
     * Set from the dominant finger movement in ACTION_MOVE and reset at scale end; onScale does
     * nothing while it is Null.
     */
    private ScaleDirection mScaleDirection = ScaleDirection.Null;
    private View mDrawBoardView;
    private boolean mScaling;
    private RunningThread mRunningThread;
    /**
     * Lets setupShaft set the starting 0..50 temperature range on its first call only.
     */
    private boolean isInit = true;
    private Rect mTimeBound;

    /**
     * The listener is called once, after the first layout has built the geometry and started the
     * thread.
     */
    public void setOnInitDoneListener(OnInitDoneListener listener) {
        this.listener = listener;
    }

    private OnInitDoneListener listener;

    public NewChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(getContext(),this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),this);
        internalInit();
    }

    public NewChartView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(getContext(),this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(),this);
        internalInit();
    }

    /**
     * Creates the lists if absent and the paints, then defers all size-dependent setup to a
     * one-shot layout listener.
     */
    private void internalInit() {
        if (mTempQueue == null) {
            mTempQueue = new LinkedList<>();
        }
        if (mMarkList == null) {
            mMarkList = new ArrayList<>();
        }

        mLinePaint = new Paint();
        mLinePaint.setDither(true);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setColor(PAINT_COLOR);
        mLinePaint.setStrokeWidth(5f);

        mTextPaint = new Paint();
        mTextPaint.setColor(PAINT_COLOR);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);

        mBgPaint = new Paint();
        // Dash pattern of 5 px on and 5 px off, used for the background grid.
        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mBgPaint.setPathEffect(effects);
        mBgPaint.setColor(getResources().getColor(R.color.bg_divide_line));
        mBgPaint.setStrokeJoin(Paint.Join.ROUND);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint();
        mPointPaint.setColor(PAINT_COLOR);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setDither(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setStrokeJoin(Paint.Join.ROUND);
        mPointPaint.setStrokeCap(Paint.Cap.ROUND);

        //没数据的地方画虚线
        mNullPaint = new Paint();
        DashPathEffect effects2 = new DashPathEffect(new float[]{5, 5, 5, 5}, 5);
        mNullPaint.setPathEffect(effects2);
        mNullPaint.setColor(PAINT_COLOR);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeWidth(2f);


        // Axis points depend on getWidth and getHeight, which are only known once layout has
        // happened.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregistering first makes this body run once, so only one board child and one
                // worker thread are created.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Text size scales with width: 30 px at 1280 px wide, 15 px at 640.
                mTextSize = (30 * getWidth())/1280;
                mXLength = getWidth() * 5 / 6;
                mYLength = getHeight() / 2;

                // Top of the Y axis. On 1280x720: x = (1280-1066)/2 + 20 = 127, y = 120, so the
                // origin is (127, 480) and the X axis ends at (1193, 480).
                mPointYMax = new Point((getWidth() - mXLength) / 2 + mOffset, getHeight() / 6);
                mPointZero = new Point(mPointYMax.x, mPointYMax.y + mYLength);
                mPointXMax = new Point(mPointZero.x + mXLength, mPointZero.y);

                if (mDrawBoardView == null) {
                    // All drawing happens on this child, which the parent measures at mScale times
                    // its own size and moves by the scroll offsets.
                    mDrawBoardView = new View(getContext()) {
                        @Override
                        protected void onDraw(Canvas canvas) {
                            onDrawBoard(canvas);
                            super.onDraw(canvas);
                        }
                    };
                    // Keeps the board as child 0, which onMeasure, onLayout and onScale read
                    // through getChildAt(0).
                    removeAllViews();
                    addView(mDrawBoardView, getWidth(), getHeight());
                }
                requestLayout();

               // Started only after the axis points exist, because the worker reads mPointZero and
               // mPointXMax when there is no data.
               if(mRunningThread == null) {
                   mRunningThread = new RunningThread();
                   mRunningThread.start();
               }

                if(listener!=null)
                    listener.onInitDone();
            }
        });
    }


    /**
     * 绘制画板
     *
     * @param canvas
     */
    private void onDrawBoard(Canvas canvas) {
        // Rebuilt on every draw so the tick positions and labels follow the current range, tick
        // counts and mFactor.
        setupShaft();//从新标刻标尺

        if (mXPath == null) {
            mXPath = new Path();
        }
        mXPath.reset();
        if (mYPath == null) {
            mYPath = new Path();
        }
        mYPath.reset();
        if (mBgPath == null)
            mBgPath = new Path();
        mBgPath.reset();
        //画网格
        int col = (int) ((mPointXMax.x * mFactor - mPointZero.x * mFactor) / BG_X_INTERVAL);//列
        int row = (int) ((mPointZero.y * mFactor - mPointYMax.y * mFactor) / BG_Y_INTERVAL);//行

        for (int i = 1; i < col; i++) {
            Path p = new Path();
            // Each vertical grid line runs from the X axis up to the height of the Y axis top, i
            // spacings right of the Y axis.
            p.moveTo(mPointZero.x * mFactor + i * BG_X_INTERVAL, mPointZero.y * mFactor);
            p.lineTo(mPointYMax.x * mFactor + i * BG_X_INTERVAL, mPointYMax.y * mFactor);
            mBgPath.addPath(p);
        }

        for (int i = 1; i < row; i++) {
            Path p = new Path();
            p.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor - i * BG_Y_INTERVAL);
            p.lineTo(mPointXMax.x * mFactor, mPointXMax.y * mFactor - i * BG_Y_INTERVAL);
            mBgPath.addPath(p);
        }

        canvas.drawPath(mBgPath, mBgPaint);

        mXPath.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor);
        mXPath.lineTo(mPointXMax.x * mFactor, mPointXMax.y * mFactor);
        mYPath.moveTo(mPointZero.x * mFactor, mPointZero.y * mFactor);
        mYPath.lineTo(mPointYMax.x * mFactor, mPointYMax.y * mFactor);
        canvas.drawPath(mXPath, mLinePaint);
        canvas.drawPath(mYPath, mLinePaint);

        // Held while building and drawing the line so the worker cannot add a mark or rebuild the
        // dashed path in the middle of a frame.
        synchronized (mMarkList) {
            if (mLinePath == null) {
                mLinePath = new Path();
            }
            mLinePath.reset();
            for (int i = 0; i < mMarkList.size(); i++) {
                // Pixels per second and per degree, taken from the tick steps of setupShaft so points
                // line up with the labels. For example, 192 px per 12000 ms tick is 16 px/s. Equal
                // bounds fall back to 1 to avoid dividing by zero.
                float xForOneSecond = mMaxTime == mMinTime ? 1f : ((int) (mXLength * mFactor - 2 * mOffset * mFactor) / mXUnit) * 1000f / (int) ((mMaxTime - mMinTime) / mXUnit);
                // The degree step is divided as an int before the float cast: at factor 1 with
                // 0..50 and 5 ticks, (360-20)/5 = 68 px over 10 degrees gives 6.8 px per degree.
                float yForOneDegree = mMinTempValue == mMaxTempValue ? 1f : ((int) (mYLength * mFactor - mOffset * mFactor) / mYUnit) / (float) ((mMaxTempValue - mMinTempValue) / mYUnit);

                Mark mark = mMarkList.get(i);
                // Elapsed time is cut to whole seconds by the long division. With 205 px per 12000
                // ms (about 17.08 px/s), a reading 30500 ms after mMinTime lands at 127 + 20 +
                // 30*17.08, which is 659.
                mark.point.x = (int) (mPointZero.x * mFactor + mOffset * mFactor + (mark.time -mMinTime) / 1000 * xForOneSecond);
                // Y grows upward from the X axis: 25 degrees at 6.8 px per degree gives 480 - 170
                // = 310.
                mark.point.y = (int) (mPointZero.y * mFactor - (mark.tempValue - mMinTempValue) * yForOneDegree);
                if (i == 0) {
                    mLinePath.moveTo(mark.point.x, mark.point.y);
                } else {
                    mLinePath.lineTo(mark.point.x, mark.point.y);
                }
            }
            canvas.drawPath(mLinePath, mLinePaint);

            if (mNullPath == null) {
                mNullPath = new Path();
            }
            // The worker fills this dashed path on ticks with no new reading, running from the
            // last point to the end of the X axis.
            canvas.drawPath(mNullPath, mNullPaint);
        }

        mTextPaint.setTextSize(mTextSize);

        // Tick points come from setupShaft; each time label is centred under its tick and sits two
        // text heights below the axis.
        if(mXPoints != null) {
            for (Mark mark : mXPoints) {
                canvas.drawCircle(mark.point.x, mark.point.y, POINT_RADIUS, mPointPaint);
                if (mTimeBound == null)
                    mTimeBound = new Rect();
                mTextPaint.getTextBounds(mark.text, 0, mark.text.length(), mTimeBound);
                canvas.drawText(mark.text, mark.point.x - mTimeBound.width() / 2, mark.point.y + mTimeBound.height() * 2, mTextPaint);
            }
        }

        if(mYPoints != null) {
            for (Mark mark : mYPoints) {
                canvas.drawCircle(mark.point.x, mark.point.y, POINT_RADIUS, mPointPaint);
                // Temperature labels end to the left of the Y axis, shifted by one and a half
                // label widths, and are lowered by half a text height.
                mTextPaint.getTextBounds(mark.text, 0, mark.text.length(), mTimeBound);
                canvas.drawText(mark.text, mark.point.x - mTimeBound.width() * 3 / 2, mark.point.y + mTimeBound.height() / 2, mTextPaint);
            }
        }
    }


    private List<Mark> mXPoints;
    private List<Mark> mYPoints;
    /**
     * 设置标尺
     */
    private void setupShaft() {
        // Builds mXUnit+1 time ticks along the X axis and mYUnit+1 temperature ticks up the Y
        // axis, in both pixel positions and label text.
        if (mXPoints == null)
            mXPoints = new ArrayList<>();
        mXPoints.clear();
        // Both steps use int division: (1066-40)/5 = 205 px per tick and 60000/5 = 12000 ms, so a
        // fresh one-minute window is labelled every 12 seconds from mMinTime.
        int xForUnit = (int) (mXLength * mFactor - 2 * mOffset * mFactor) / mXUnit;
        int xTimeUnit = (int) ((mMaxTime - mMinTime) / mXUnit);
        for (int i = 0; i < mXUnit + 1; i++) {
            Mark mark = new Mark();
            mark.point.x = (int) (mPointZero.x*mFactor + mOffset*mFactor + i * xForUnit);
            mark.point.y = (int) (mPointZero.y * mFactor);
            mark.text = mSdf.format(new Date(mMinTime + i * xTimeUnit));
            mXPoints.add(mark);
        }

        if(isInit){
            isInit = false;
            mMinTempValue = 0;
            mMaxTempValue = mMinTempValue + TEMP_INIT_INCREASE_VALUE;
        }
        if (mYPoints == null)
            mYPoints = new ArrayList<>();
        mYPoints.clear();
        int yForUnit = (int) (mYLength*mFactor - mOffset*mFactor) / mYUnit;
        // With 0..50 and 5 ticks the step is 10, giving labels 0 to 50; with 8 ticks the step is
        // 6, giving labels 0 to 48.
        int yTempUnit = (mMaxTempValue - mMinTempValue) / mYUnit;
        for (int i = 0; i < mYUnit + 1; i++) {
            Mark mark = new Mark();
            mark.point.x = (int) (mPointZero.x * mFactor);
            mark.point.y = (int) (mPointZero.y * mFactor - i * yForUnit);
            mark.text = (mMinTempValue + i * yTempUnit) + "°C";
            mYPoints.add(mark);
        }
    }

    /**
     * Starts a one-minute window; it must be called before drawing because the tick labels are
     * derived from it.
     */
    public void setStartTime(long startTime) {
        mMinTime = startTime;
        mMaxTime = startTime + TIME_INIT_INCREASE_VALUE;
    }

    /**
     * Locks the queue so any thread can add readings; the worker takes them one per tick.
     */
    public void setTemperature(TempInfo info) {
        synchronized (mTempQueue) {
            mTempQueue.addLast(info);
        }
    }

    /**
     * Read only by RunningThread's constructor, which runs during the first layout.
     */
    public void setTemperatures(List<TempInfo> temperatureList) {
        mTempCache = temperatureList;
    }

    /**
     * Interrupting the worker ends its loop, whether it is checking the flag or sleeping. Marks
     * and paths are cleared under the mark-list lock; the queue and ranges are left as they are.
     */
    public void stop() {
        if (mRunningThread != null) {
            mRunningThread.interrupt();
            mRunningThread = null;
        }
        synchronized (mMarkList) {
            mMarkList.clear();
            if (mLinePath != null)
                mLinePath.reset();
            if (mNullPath != null)
                mNullPath.reset();
        }
    }

    private class RunningThread extends Thread {

        public RunningThread() {
            // Runs on the thread that calls onGlobalLayout before start(), so the preloaded
            // readings are queued ahead of the first loop pass.
            if (mTempCache != null) {
                for (TempInfo temperature : mTempCache) {
                    mTempQueue.addLast(temperature);
                }
                mTempCache = null;
            }
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                synchronized (mMarkList) {
                    if (mNullPath == null)
                        mNullPath = new Path();
                    // Cleared on every tick, so the dashed line only appears on ticks that take no
                    // reading.
                    mNullPath.reset();
                    TempInfo info = null;
                    synchronized (mTempQueue) {
                        // Takes at most one reading per 500 ms, so a backlog of 10 readings takes
                        // about 5 seconds to plot.
                        if (!mTempQueue.isEmpty()) {
                            info = mTempQueue.removeFirst();
                        }
                    }

                    if (info != null) {
                        mCurTime = info.getTime();
                        // The chart is kept in Celsius in either unit. For example, with a maximum of
                        // 50, a reading of 60 raises the maximum to 80. A reading equal to the maximum
                        // leaves it unchanged.
                        mMaxTempValue = info.getTemp() > mMaxTempValue ? info.getTemp() + TEMP_TRIGGER_VALUE : mMaxTempValue;
                        Mark mark = new Mark();
                        mark.tempValue = info.getTemp();
                        mark.time = info.getTime();
                        mMarkList.add(mark);
                    } else {
                        // With no reading, time still moves with the clock, so the X axis keeps
                        // widening while the chart waits.
                        mCurTime = System.currentTimeMillis();
                        PointF point = new PointF();
                        if (mMarkList.size() == 0) {
                            // Before any data, the dashed line starts on the Y axis halfway up its
                            // length.
                            point.x = mPointZero.x * mFactor;
                            point.y = mPointZero.y * mFactor - mYLength * mFactor / 2;
                        } else {//没有数据时，Y轴的基准线高度不变
                            // Uses the pixel position the last draw computed for the newest mark,
                            // so the dashed line continues level from it.
                            point.x = mMarkList.get(mMarkList.size() - 1).point.x;
                            point.y = mMarkList.get(mMarkList.size() - 1).point.y;
                        }
                        mNullPath.moveTo(point.x, point.y);
                        mNullPath.lineTo(mPointXMax.x*mFactor, point.y);
                    }
                }

                // Widens the time window by 20 s past the current time, e.g. a max of 60000 with
                // mCurTime 61000 becomes 81000. This happens outside the mark-list lock.
                mMaxTime = mCurTime > mMaxTime ? (mCurTime + TIME_TRIGGER_VALUE) : mMaxTime;


                // postInvalidate is used because this runs off the UI thread.
                mDrawBoardView.postInvalidate();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Used both for data points (tempValue and time, with a pixel point set at draw time) and for
     * axis ticks (point and label text).
     */
    private class Mark {
        /**
         * 实际温度值
         */
        int tempValue;

        long time;

        /**
         * 绘制坐标
         */
        Point point = new Point();

        String text;
    }

    private enum ScaleDirection{
        Null,Horizontal,Vertical
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //先检查缩放和滑动的方向
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mCurX = (int) event.getX();
                mCurY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) Math.abs(event.getX() - mCurX);
                int deltaY = (int) Math.abs(event.getY() - mCurY);
                if (deltaX > deltaY) {
                    mScaleDirection = ScaleDirection.Horizontal;
                } else {
                    mScaleDirection = ScaleDirection.Vertical;
                }
                mCurX = (int) event.getX();
                mCurY = (int) event.getY();
                break;
        }
        mScaleGestureDetector.onTouchEvent(event);
        // Drag scrolling is skipped while a pinch is in progress.
        if(!mScaling ) {
            mGestureDetector.onTouchEvent(event);
        }
        requestLayout();
        // Consumes every event so that later events in the gesture keep arriving here.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are subtracted, so dragging right moves the chart right; onLayout
        // clamps the result.
        if (!mScaling) {//若正在缩放则不响应滑动事件
            mXScroll -= distanceX;
            mYScroll -= distanceY;
            requestLayout();
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Nothing is zoomed until a move has set a direction; a pinch that has not moved yet is
        // ignored.
        if (mScaleDirection == ScaleDirection.Null)
            return true;
        float factor = mScale;
        mScale *= detector.getScaleFactor();

        mScale = Math.max(MIN_SCALE, Math.min(mScale, MAX_SCALE));
        // Ratio between the new and old scale, used to keep the finger focus point fixed. From 1.0
        // to 1.2 with focus x = 500 and the child at 0, mXScroll grows by 500 - 600 = -100.
        factor = mScale / factor;

        // One factor drives both axes' pixel sizes; only the tick count of the gesture's axis
        // changes.
        mFactor = mScale;
        Log.d("bbq","factor:"+mFactor);
        View childView = getChildAt(0);
        if (childView != null) {
            if (mScaleDirection == ScaleDirection.Horizontal) {
                int x = (int) detector.getFocusX() - (childView.getLeft() + mXScroll);
                mXScroll += x - x * factor;
                // Zoom bands: up to 1.5 gives 5 ticks, up to 2 gives 8, and above 2 gives 10.
                if(mScale >= MIN_SCALE && mScale <= 1.5){
                    mXUnit = FRIST_UNIT;
                }else if(mScale > 1.5 && mScale <= 2){
                    mXUnit = SECOND_UNIT;
                }else if(mScale > 2){
                    mXUnit = THRID_UNIT;
                }else{
                    mXUnit = THRID_UNIT;
                }
            } else if (mScaleDirection == ScaleDirection.Vertical) {
                int y = (int) detector.getFocusY() - (childView.getTop() + mYScroll);
                mYScroll += y - y * factor;
                if(mScale >= MIN_SCALE && mScale <= 1.5){
                    mYUnit = FRIST_UNIT;
                }else if(mScale > 1.5 && mScale <= 2){
                    mYUnit = SECOND_UNIT;
                }else if(mScale > 2){
                    mYUnit = THRID_UNIT;
                }else{
                    mYUnit = FRIST_UNIT;
                }
            }
            requestLayout();
        }
        return true;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Drops any leftover drag offset so the pinch starts from the child's current position.
        mScaling = true;
        mXScroll = 0;
        mYScroll = 0;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
        mScaleDirection = ScaleDirection.Null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View childAt = getChildAt(0);
        if (childAt != null) {
            // The child is measured at mScale times the parent size, e.g. 2560 px wide at 2x on
            // 1280; OR-ing with EXACTLY builds an exact MeasureSpec.
            int measureHeight = (int) (getHeight() * mScale) | MeasureSpec.EXACTLY;
            int measureWidth = (int) (getWidth() * mScale) | MeasureSpec.EXACTLY;
            childAt.measure(measureWidth, measureHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View child = getChildAt(0);
            if (child != null) {
                // Left and top are kept at or below 0, so the child's top-left corner never moves
                // inside the view.
                int left = child.getLeft() + mXScroll < 0 ? child.getLeft() + mXScroll : 0;// 如果图片的左上角已经在屏幕内的话，应该停止再向左、上滑动了
                int top = child.getTop() + mYScroll < 0 ? child.getTop() + mYScroll : 0;
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();

                // Keeps the right and bottom edges from moving inside the view: a 2560 px child
                // with left -1500 would end at 1060, so it is pinned to end at 1280, giving left
                // -1280.
                if (right < getWidth()) {   // 如果向左滑，右边已经碰到屏幕边界了，那就将右边对齐屏幕边界
                    right = getWidth();
                    left = right - child.getMeasuredWidth();
                }
                if (bottom < getHeight()) {  // 如果向上滑，下边已经碰到屏幕边界了，那就将下边对齐屏幕边界
                    bottom = getHeight();
                    top = bottom - child.getMeasuredHeight();
                }


                // The offsets are used up here so that a later requestLayout does not apply them
                // again.
                mXScroll = 0;
                mYScroll = 0;
                child.layout(left, top, right, bottom);
                invalidate();
            }
    }

    /**
     * Called once, after first-layout setup, from the layout listener.
     */
    public interface OnInitDoneListener{
        void onInitDone();
    }
}
