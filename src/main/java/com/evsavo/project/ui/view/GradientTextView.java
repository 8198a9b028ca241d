/*
 * ImageView that, after start(), draws its image and then darkens everything except a 10 px
 * vertical slit that moves right 2 px per frame, giving a sweeping highlight. Each animated draw
 * schedules the next one 5 ms later, so the loop runs until stop() clears the flag and the next
 * draw becomes plain.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evsavo.project.R;

import java.util.Timer;

public class GradientTextView extends ImageView {

    private int[] mGradientColors =
            new int[]{0x10999999, 0x10999999, 0xaaf9ad31, 0xaaf9ad31, 0x10999999};

    private LinearGradient mGradient;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Paint paint = null;
    private int start = 0;
    private boolean isStart = false;
    private Bitmap bmp;
    private Timer timer;

    /**
     * Created lazily on the first animated draw; only the colour set in draw is used for the
     * overlay.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimension(R.dimen.sp20));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void draw(Canvas canvas) {

        if (!isStart) {
            super.draw(canvas);
            return;
        }

        if (paint == null) {
            initPaint();
        }

		super.draw(canvas);

        // 遮住亮带两侧，只留一条移动的窄缝
        paint.setColor(Color.argb(170, 0, 0, 0));
        // Left mask extends a full width off-screen so it still covers everything when start is
        // negative.
        canvas.drawRect(new Rect(-getWidth(), 0, start, getHeight()), paint);
        canvas.drawRect(new Rect(start + 10, 0, getWidth() * 2, getHeight()), paint);

        start += 2;

        // Example: with width 300, start jumps back to -300 after passing 300, so the slit spends
        // as many frames off-screen on the left before re-entering.
        if (start > getWidth()) {
            start = -getWidth();
        }
        postInvalidateDelayed(5);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bmp = bm;
    }

    /**
     * Setting the flag then posting a redraw starts the self-rescheduling draw loop.
     */
    public void start() {
        stopTimer();
        isStart = true;
        postInvalidate();
    }

    public void stop() {
        isStart = false;
        stopTimer();
        postInvalidate();
    }

    /**
     * Cancels and forgets a held Timer, if any.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
