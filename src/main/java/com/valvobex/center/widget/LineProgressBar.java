/*
 * View that fills a rectangle from the left edge across the full height, in the paint colour.
 * setColor and setProgress both invalidate, so the next draw uses the new value.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条：按进度百分比画一条线
 */
public class LineProgressBar extends View {

    private final Paint mPaint = new Paint();
    private int mProgress;

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width scales with mProgress as a percentage: a view 400 px wide at 25 fills 100 px.
        // The progress value is used as given, without clamping.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
