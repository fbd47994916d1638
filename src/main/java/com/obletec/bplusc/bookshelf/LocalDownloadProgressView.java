/*
 * An ImageView for book covers that, while a download is unfinished, darkens the part not yet
 * downloaded with a translucent black mask and writes the state and size text centered on it.
 * setProgress stores all three values and invalidates the view. onDraw draws the image first and
 * adds the overlay only when progress is below 1. The default progress of 1 means a fresh view
 * shows the plain cover.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 书架封面：未下载完成时在封面上蒙一层半透明遮罩，遮住未完成的部分，并居中显示下载大小和状态文字。
 */
public class LocalDownloadProgressView extends ImageView {
    /** 0到1之间为下载进度，不小于1为完成 */
    private float progress = 1.0f;
    private String process;
    private String state;

    private Paint maskPaint;
    private Paint textPaint;

    public LocalDownloadProgressView(Context context) {
        super(context);
        init();
    }

    public LocalDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocalDownloadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maskPaint = new Paint();
        // Alpha 153 of 255 lets about 60 percent black lie over the image.
        maskPaint.setColor(Color.argb(153, 0, 0, 0));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Uses 12 scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param progress 下载进度
     * @param process 已下载/总大小的文字，可为空
     * @param state 下载状态文字，可为空
     */
    public void setProgress(float progress, String process, String state) {
        this.progress = progress;
        this.process = process;
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 1.0f) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // A negative progress counts as nothing downloaded and masks the whole cover. The mask
        // runs from the top down to height × (1 − done), e.g. height 200 and progress 0.3 mask the
        // top 140 pixels and leave the bottom 60 clear.
        float done = progress < 0 ? 0 : progress;
        // 自下而上显示已下载部分
        canvas.drawRect(0, 0, width, height * (1 - done), maskPaint);

        float lineHeight = textPaint.getTextSize() * 1.5f;
        // The state line sits at the vertical middle, with the size text 1.5 text sizes below it.
        // Without a state, the size text moves up to the middle.
        float y = height / 2;
        if (state != null && state.length() > 0) {
            canvas.drawText(state, width / 2, y, textPaint);
            y += lineHeight;
        }
        if (process != null && process.length() > 0) {
            canvas.drawText(process, width / 2, y, textPaint);
        }
    }
}
