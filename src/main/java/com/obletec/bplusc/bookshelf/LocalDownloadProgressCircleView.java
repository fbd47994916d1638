/*
 * Draws a circular download indicator for list mode: a light gray ring with a colored arc on top
 * whose length follows the progress. setProgress stores the value and invalidates the view so
 * onDraw repaints. Both paints are made once in init, which all three constructors share, with a
 * stroke of 2 dp.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表模式下的圆形下载进度：灰色圆环上按进度画出一段弧。
 */
public class LocalDownloadProgressCircleView extends View {
    /** 0到1之间 */
    private float progress;

    private Paint ringPaint;
    private Paint arcPaint;
    private RectF bounds = new RectF();

    public LocalDownloadProgressCircleView(Context context) {
        super(context);
        init();
    }

    public LocalDownloadProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocalDownloadProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float stroke = 2 * getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        // Copying ringPaint carries over anti-aliasing, stroke style and stroke width, so only the
        // color differs.
        arcPaint = new Paint(ringPaint);
        arcPaint.setColor(Color.rgb(0x3c, 0xb3, 0x71));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the outer edge of the ring is not cut off by the
        // view bounds.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ringPaint);
        // Progress is clamped to 0..1, and the arc starts at -90 degrees, the top, and runs
        // clockwise. A progress of 0.25 sweeps 90 degrees to the right side, and any value above 1
        // draws a full circle.
        float sweep = 360 * Math.max(0, Math.min(1, progress));
        canvas.drawArc(bounds, -90, sweep, false, arcPaint);
    }
}
