/*
 * Gives the slide flip a paper-fold look while reusing all of SlideAnimation's touch, scroll and
 * finish logic; only drawPages and the type change. Each frame derives the fold from touchOffset,
 * lays the later page as background, draws the earlier page clipped left of the fold, then paints
 * the shaded flap and a thin shadow beside the fold.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

/**
 * The earlier page folds back like paper: its right edge is turned over to the left, so a
 * vertical fold runs down the page. Left of the fold the page lies flat, the turned flap shows
 * the back of the page in backColor, and right of the fold the later page shows.
 */
public class SimulateAnimation extends SlideAnimation {

    /**
     * Shade on the flap, darkest at the fold.
     */
    private GradientDrawable flapShade;

    public SimulateAnimation(Context context, PageFlipListener callback) {
        super(context, callback);
        // Keeps shadowColor's RGB, starts at alpha 0x44 and fades to transparent; with RIGHT_LEFT
        // the darker end sits at the right, at the fold.
        flapShade = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                (shadowColor & 0x00FFFFFF) | 0x44000000, shadowColor & 0x00FFFFFF});
    }

    @Override
    public AnimationType getType() {
        return AnimationType.ANIM_SIMULATE;
    }

    @Override
    protected void drawPages(Canvas canvas) {
        // The fold moves with touchOffset: at 0 the page lies flat, at -pageWidth it is all
        // turned over. The flap is as wide as the part of the page past the fold.
        int fold = pageWidth + touchOffset;
        // Example with pageWidth 600: touchOffset -200 puts the fold at 400 and flapLeft at 200, a
        // 200-wide flap; at -400 the fold is at 200 and the flap's left would be -200, clamped to
        // 0.
        int flapLeft = Math.max(0, fold - (pageWidth - fold));
        canvas.drawBitmap(nextBitmap, 0, 0, paint);
        canvas.save();
        // Without the clip, the part of the earlier page right of the fold would hide the later
        // page there.
        canvas.clipRect(0, 0, fold, pageHeight);
        canvas.drawBitmap(curBitmap, 0, 0, paint);
        canvas.restore();
        // At touchOffset 0 the fold is the right edge, so nothing is turned and neither flap nor
        // shadow is drawn.
        if (fold < pageWidth) {
            paint.setColor(backColor);
            canvas.drawRect(flapLeft, 0, fold, pageHeight, paint);
            flapShade.setBounds(flapLeft, 0, fold, pageHeight);
            flapShade.draw(canvas);
            shadow.setBounds(fold, 0, fold + pageWidth / 30, pageHeight);
            shadow.draw(canvas);
        }
    }
}
