/*
 * Draws a live temperature line chart with a fixed Y axis at the left and a time axis at the
 * bottom, which the user pans with one finger and stretches along one axis with two. Readings
 * arrive through setTemperatures, which resets the data, the start time and the unit, or
 * setTemperature, which appends; both widen the lowTemp..maxTemp band and recompute fullTemp and
 * the scale limits. draw shifts the canvas by the scroll offsets for the plotted line, then shifts
 * it back and paints the axes, whose black margins hide whatever scrolled under them. drawLine
 * schedules another redraw every 500 ms, so the time axis keeps advancing while the view is drawn.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evsavo.project.R;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.RunningPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自己组织的温度折线图
 */
public class ScrollChartView extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Multipliers on the drawn content width and height; 1 fits the view, and reverseXscale and
     * reverseYscale keep them within the min and max limits below.
     */
    private float xscale = 1, yscale = 1;//x,y的缩放调试
    private int leftOffset = 60;//左侧偏差
    private int rightOffset = 20;//右侧偏差
    private int topOffset = 0;//顶部偏差
    private int bottomOffset = 60;//底部偏差
    private final int PAINT_COLOR=getResources().getColor(R.color.color_app_normal);
    private Paint coordPaint = new Paint();//坐标轴画笔
    private Paint textPaint = new Paint();//文字画笔
    private Paint pathPaint = new Paint();//有数据时温度画笔
    private Paint nullPathPaint = new Paint();//无数据时温度画笔
    private Paint bgdashlinePaint = new Paint();//背景虚线画笔
    private Paint bgPaint = new Paint();//背景画笔
    /**
     * Both stay at or below 0; a negative value moves content left or up, and scrollXC and
     * scrollYC enforce the lower bound.
     */
    private float scrollX = 0, scrollY = 0;//x,y滚动的便宜量
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");//文字格式

    /**
     * Degrees that span the full scaled height; recomputed by calFullTemp.
     */
    private int fullTemp = 10;//温度量程
    private float maxXScale = 3, minXScale = 1;//x缩放因子的限制
    private float maxYScale = 3, minYScale = 1;//y缩放的限制
    private List<TempInfo> data = new ArrayList<TempInfo>();//温度数据
    private long startTime = 0;//起始时间
    /**
     * Held in the unit picked by isCTem.
     */
    private int lowTemp = 0;//当前最低温
    private int maxTemp = 10;//当前最高温

    private final int tempMore = 2;//高低温附近的阈值区间
    private GestureDetector mGestureDetector;//手势检测
    private ScaleGestureDetector mScaleGestureDetector;//缩放手势检测
    /**
     * Together with viewWidth this makes onMeasure capture the width only once, on the first
     * non-zero measure.
     */
    private boolean init = false;//是否初始化完毕
    private int viewWidth = 0;
    private int viewHeigth = 0;
    private boolean isScaling = false;//是否正在缩放
    private final float INIT = -1;
    private final int SCALETYPE_NONE = 0;//未缩放
    private final int SCALETYPE_X_ADD = 1;//X轴放大
    private final int SCALETYPE_Y_ADD = 2;//Y轴放大
    private final int SCALETYPE_X_LOW = 3;//X轴缩小
    private final int SCALETYPE_Y_LOW = 4;//Y轴缩小

    /**
     * Chosen on the first scale callback of a pinch and kept until onScaleEnd, so one pinch
     * changes only one axis.
     */
    private int scaleType = SCALETYPE_NONE;

    /**
     * Refreshed only in setTemperatures from RunningPool; decides whether getTemp or getFtemp is
     * plotted.
     */
    private boolean isCTem = true;//是否为摄氏度

    public ScrollChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public ScrollChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScrollChartView(Context context) {
        super(context);
        initPaint();
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {
        // Both detectors report back to this view; onTouchEvent feeds them every event.
        mGestureDetector = new GestureDetector(getContext(), this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        coordPaint.setAntiAlias(true);
        coordPaint.setColor(PAINT_COLOR);
        coordPaint.setStrokeWidth(5);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.BLACK);
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(PAINT_COLOR);

        bgdashlinePaint.setAntiAlias(true);
        bgdashlinePaint.setColor(PAINT_COLOR);
        // Dashes of 5 px on and 5 px off, starting 1 px into the pattern.
        DashPathEffect mEffectsdash = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        bgdashlinePaint.setPathEffect(mEffectsdash);
        bgdashlinePaint.setStyle(Style.STROKE);

        textPaint.setAntiAlias(true);
        textPaint.setColor(PAINT_COLOR);
        textPaint.setTextSize(16);

        nullPathPaint.setAntiAlias(true);
        nullPathPaint.setColor(PAINT_COLOR);
        DashPathEffect mEffectsdashnull = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        nullPathPaint.setPathEffect(mEffectsdashnull);
        nullPathPaint.setStyle(Style.STROKE);

        pathPaint.setStyle(Style.STROKE);
        pathPaint.setDither(true);
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(3);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // drawLine works in content coordinates; shifting back before the axes keeps them fixed,
        // and their labels add the scroll offsets themselves.
        canvas.translate(scrollX, scrollY);//位移
        drawLine(canvas);
        canvas.translate(-scrollX, -scrollY);
        drawYcoord(canvas);//绘制移动端的y轴 坐标
        drawXcoord(canvas);//绘制移动端的x轴 坐标
    }

    /**
     * 绘制X轴坐标轴
     */
    private void drawXcoord(Canvas canvas) {
        canvas.drawLine(leftOffset, viewHeigth - bottomOffset, viewWidth - rightOffset, viewHeigth - bottomOffset, coordPaint);//X轴线
        // The black band below the X axis hides line and grid parts that scrolled into the bottom
        // margin.
        canvas.drawRect(0, viewHeigth - bottomOffset, viewWidth, viewHeigth, bgPaint);
        long currtime = System.currentTimeMillis();
        int time = (int) ((currtime - startTime) / 1000);

        // Label count is at least 4 and grows with xscale, e.g. xscale 2.5 gives 10 labels; with
        // 125 s elapsed and 4 labels, ctime is 31 s by integer division.
        int times = Math.max(4, (int) (xscale * 4));
        int ctime = time / times;
        for(int i = 0; i < times; ++i) {
            long timeMarks = startTime + i * ctime * 1000;
            String s = format.format(new Date(timeMarks));
            canvas.drawText(s,
                    getTimeTextX(i, times) - textPaint.measureText(s)/2 + 5,
                    viewHeigth - bottomOffset + (textPaint.descent() - textPaint.ascent()),
                    textPaint);
        }
        // The current time is right-aligned at the end of the scaled content, viewWidth * xscale +
        // scrollX + leftOffset, so it only shows once scrolled near the end.
        canvas.drawText(format.format(new Date(currtime)),
                viewWidth * xscale + scrollX + leftOffset - textPaint.measureText(format.format(new Date(currtime))),
                viewHeigth - bottomOffset + (textPaint.descent() - textPaint.ascent()),
                textPaint);//绘制图表绘制到最后的时间
        // Vertical grid lines use at least 12 divisions; index 0 sits on the Y axis and any line
        // scrolled left of leftOffset is skipped.
        int maxTimes = Math.max(12, (int) (xscale * 12));
        for (int i = 0; i <= maxTimes; ++i) {
            if(i == 0) {
                continue;
            }
            float x = getTimeTextX(i, maxTimes);
            if(x < leftOffset ) {
                continue;
            }
            Path lpath = new Path();
            lpath.moveTo(x, topOffset);
            lpath.lineTo(x, viewHeigth - bottomOffset);
            canvas.drawPath(lpath, bgdashlinePaint);
        }
    }

    /**
     * 获得时间刻度线位置
     */
    private float getTimeTextX(int position, int max) {
        // Spans the same width as the readings in drawLine. E.g. width 600, xscale 1, max 4 gives
        // 150 px spacing.
        float per = viewWidth * xscale / max;//每段分割内容
        return scrollX + position * per + leftOffset;
    }

    /**
     * 绘制Y轴坐标轴
     */
    private void drawYcoord(Canvas canvas) {
        canvas.drawLine(leftOffset, topOffset, leftOffset, viewHeigth - bottomOffset, coordPaint);//Y轴
        // The black strip left of the Y axis hides the line and grid scrolled past it.
        canvas.drawRect(0, 0, leftOffset,viewHeigth, bgPaint);//遮盖时间线
        // Degrees between labels, e.g. low 18, max 30, yscale 1 gives 12 / 10 = 1.2, truncated to
        // 1; a span of 40 at yscale 2 gives 2, so stretching the axis adds labels.
        int strIndex = Math.max(1, (int) ((maxTemp - lowTemp) / (10 * yscale)));
        //绘制温度刻度
        for(int i = lowTemp; i < maxTemp + tempMore * 2;) {
            float y = getTempTextY(i) + scrollY;

            // The lowest label gets no grid line.
            if(i != lowTemp) {
                Path lpath = new Path();
                lpath.moveTo(leftOffset, y);
                lpath.lineTo(viewWidth - rightOffset, y);
                canvas.drawPath(lpath, bgdashlinePaint);
            }
            String s = i + (isCTem ? "\u00b0C" : "\u00b0F");
            canvas.drawText(s,
                    leftOffset - textPaint.measureText(s) - 5,
                    y,
                    textPaint);
            i += strIndex;
        }
    }

    /**
     * 画图表
     */
    private void drawLine(Canvas canvas) {
        // Full scaled content size; the plot may be larger than the view and is reached by
        // scrolling.
        float w = viewWidth * xscale;
        float h = viewHeigth * yscale;

        if(data.size() >= 2) {
            Path path = new Path();
            // Elapsed seconds, at least 30, map onto width w, so the current moment lands at w +
            // leftOffset; e.g. width 600, xscale 1, 60 s gives 10 px per second.
            int totalTime = Math.max(30, (int) ((System.currentTimeMillis() - startTime) / 1000));//总放时间
            float perX = w / totalTime;
            float perY = h / fullTemp;
            float x = 0, y = 0;
            for(int i = 0; i < data.size(); i++) {
                TempInfo info = data.get(i);
                x = (info.getTime() - startTime) / 1000 * perX + leftOffset;
                int temp = isCTem ? info.getTemp() : info.getFtemp();
                // Same mapping as getTempTextY so points meet the labels; e.g. h 400, bottomOffset
                // 60, fullTemp 16, lowTemp 18 and a reading of 26 give perY 25 and y = 400 - 60 -
                // 200 = 140.
                y = h - bottomOffset - (int)((temp - lowTemp ) * perY);

                if(i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, pathPaint);
            // A dashed stretch from the last reading to x = w at the same height marks time
            // passing since that reading.
            Path lpath2 = new Path();
            lpath2.moveTo(x, y);
            lpath2.lineTo(w, y);
            canvas.drawPath(lpath2, nullPathPaint);
        } else {
            //无数据时绘制X轴无数据
            Path lpath = new Path();
            // With fewer than two readings a dashed line runs at mid height between the top and
            // bottom offsets.
            int defaultT = (int) (topOffset + (h - topOffset - bottomOffset) / 2);
            float dx = leftOffset;
            lpath.moveTo(dx, defaultT);
            dx = w - rightOffset;
            lpath.lineTo(dx, defaultT);
            canvas.drawPath(lpath, nullPathPaint);

            //绘制温度刻度
            int strIndex = Math.max(1, (int) ((maxTemp - lowTemp) / (10 * yscale)));
            for(int i = lowTemp; i < maxTemp;) {
                float y = getTempTextY(i);
                if(i != lowTemp) {
                    Path lpath2 = new Path();
                    lpath2.moveTo(leftOffset, y);
                    lpath2.lineTo(viewWidth - rightOffset, y);
                    canvas.drawPath(lpath2, bgdashlinePaint);
                }
                String s = i + (isCTem ? "\u00b0C" : "\u00b0F");
                canvas.drawText(s, leftOffset - textPaint.measureText(s) - 5, y, textPaint);
                i += strIndex;
            }
        }
        // Each draw schedules the next, keeping the chart redrawing every 500 ms while it is
        // drawn.
        postInvalidateDelayed(500);
    }

    /**
     * 获得Y轴刻度线的Top线位置
     */
    private float getTempTextY(int rTemp) {
        // Puts lowTemp bottomOffset above the scaled bottom and each degree h / fullTemp higher,
        // truncated to whole pixels.
        float h = viewHeigth * yscale;
        float per = (h) / fullTemp;
        return h - bottomOffset - (int) ((rTemp - lowTemp) * per);
    }

    /**
     * A first reading goes through setTemperatures so startTime and the unit get set; later
     * readings only widen the range with tempMore padding, never narrow it, and the limits are
     * recomputed.
     */
    public void setTemperature(TempInfo info) {
        if(data.size() == 0) {
            List<TempInfo> newList = new ArrayList<TempInfo>();
            newList.add(info);
            setTemperatures(newList);
        } else {
            data.add(info);
            lowTemp = Math.min(lowTemp, (isCTem ? info.getTemp() : info.getFtemp()) - tempMore);
            maxTemp = Math.max(maxTemp, (isCTem ? info.getTemp() : info.getFtemp()) + tempMore);
            calFullTemp();
        }
    }

    private void calFullTemp() {
        // Span plus tempMore padding on both sides, e.g. low 18 and max 30 give 16. maxYScale 1.6
        // then lets roughly 10 degrees fill the height; it is never below minYScale. maxXScale is at
        // least 3 and grows by 1 per elapsed minute.
        fullTemp = this.maxTemp - lowTemp + tempMore * 2;
        maxYScale = Math.max(minYScale, fullTemp / 10.f);
        maxXScale = Math.max(3, (System.currentTimeMillis() - startTime) / 1000 / 60.f);
    }

    /**
     * 设置整个温度的变化
     */
    public void setTemperatures(List<TempInfo> dataPool) {
        data.clear();
        // Defaults to now and is replaced by the first reading's time; with a null or empty list
        // the data is just cleared, the range is kept and no redraw is posted.
        startTime = System.currentTimeMillis() ;
        String tem = RunningPool.getInstance().getTemUnix(getContext());
        isCTem = "C".equals(tem);
        if(dataPool != null && dataPool.size() > 0) {
            data.addAll(dataPool);
            startTime = dataPool.get(0).getTime();
            for(int i = 0; i < data.size(); ++i) {
                TempInfo info = data.get(i);
                if(i == 0) {
                    // The first reading sets lowTemp to itself minus tempMore and maxTemp to the
                    // reading itself; later ones widen both with tempMore padding.
                    if(isCTem) {
                        lowTemp = info.getTemp() - tempMore;
                        maxTemp = lowTemp + tempMore;
                    } else {
                        lowTemp = info.getFtemp() - tempMore;
                        maxTemp = lowTemp + tempMore;
                    }
                    continue;
                }
                lowTemp = Math.min(lowTemp, (isCTem ? info.getTemp() : info.getFtemp()) - tempMore);
                maxTemp = Math.max(maxTemp, (isCTem ? info.getTemp() : info.getFtemp()) + tempMore);
            }
            calFullTemp();
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is kept once captured non-zero, while height is taken from every measure.
        if(!init || viewWidth == 0) {
            init = true;
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        viewHeigth = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; while a pinch runs the pan detector is
        // skipped so the pinch does not also scroll.
        mScaleGestureDetector.onTouchEvent(event);
        if(isScaling) {
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The first callback of a pinch only picks an axis and direction by comparing the relative
        // change of the horizontal and vertical finger spans, e.g. ratios 1.10 and 1.02 with a
        // growing factor pick X_ADD; later callbacks each step that scale by 0.05 however far the
        // fingers move. A factor of exactly 1 leaves the type unset until the next callback.
        switch (scaleType) {
            case SCALETYPE_X_ADD:
                xscale += 0.05f;
                reverseXscale();
                break;
            case SCALETYPE_Y_ADD:
                yscale += 0.05f;
                reverseYscale();
                break;
            case SCALETYPE_X_LOW:
                xscale -= 0.05f;
                reverseXscale();
                break;
            case SCALETYPE_Y_LOW:
                yscale -= 0.05f;
                reverseYscale();
                break;
            case SCALETYPE_NONE:
                float xSpanRatio = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                float ySpanRatio = detector.getCurrentSpanY() / detector.getPreviousSpanY();
                float scale = detector.getScaleFactor();
                if(scale > 1) {
                    if((xSpanRatio - 1) >= (ySpanRatio - 1)) {
                        scaleType = SCALETYPE_X_ADD;
                    } else {
                        scaleType = SCALETYPE_Y_ADD;
                    }
                } else if(scale < 1) {
                    if((1 - xSpanRatio) >= (1 - ySpanRatio)) {
                        scaleType = SCALETYPE_X_LOW;
                    } else {
                        scaleType = SCALETYPE_Y_LOW;
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * After clamping, a zero scroll re-applies the scroll bounds so shrinking the scale cannot
     * leave content scrolled past its end.
     */
    private void reverseXscale() {
        if(xscale > maxXScale) {
            xscale = maxXScale;
        } else if(xscale < minXScale) {
            xscale = minXScale;
        }
        scrollXC(0);
    }
    private void reverseYscale() {
        if(yscale > maxYScale) {
            yscale = maxYScale;
        } else if(yscale < minYScale) {
            yscale = minYScale;
        }
        scrollYC(0);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        isScaling = false;
        scaleType = SCALETYPE_NONE;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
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
        // Each scroll event pans only the axis that moved more.
        if(Math.abs(distanceX) >= Math.abs(distanceY)) {
            scrollXC(distanceX);
        } else {
            scrollYC(distanceY);
        }
        invalidate();
        return true;
    }

    /**
     * 对X轴数据进行处理
     * @param distanceX 偏移量
     */
    private void scrollXC(float distanceX) {
        // scrollX is kept within [viewWidth - viewWidth * xscale, 0], e.g. width 600 and xscale 2
        // allow -600 to 0; at xscale 1 it is pinned to 0.
        scrollX -= distanceX;
        if(scrollX > 0) {
            scrollX = 0;
        }
        if(scrollX + viewWidth * xscale < viewWidth) {
            scrollX = viewWidth - viewWidth * xscale;
        }
    }

    /**
     * 对Y轴的数据进行处理
     * @param distanceY 偏移量
     */
    private void scrollYC(float distanceY) {
        //做Y轴限制
        float maxTop = -(viewHeigth - topOffset - bottomOffset) * yscale;
        scrollY -= distanceY;
        if(scrollY > 0) {
            scrollY = 0;
        }
        // With plot height H = viewHeigth - topOffset - bottomOffset, scrollY stays within [-H *
        // (yscale - 1), 0], e.g. H 340 and yscale 1.5 allow -170 to 0.
        if(scrollY < maxTop + viewHeigth - topOffset - bottomOffset) {
            scrollY = maxTop + (viewHeigth - topOffset - bottomOffset);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A fling is consumed with no follow-on motion, so panning stops when the finger lifts.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }
}
