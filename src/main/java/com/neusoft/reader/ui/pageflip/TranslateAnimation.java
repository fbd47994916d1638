/*
 * Reuses SlideAnimation's gestures, scroll and finish logic and only changes drawing: both bitmaps
 * shift by touchOffset, so neither page covers the other and no shadow is drawn.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Both pages move together: the later page pushes in beside the earlier one.
 */
public class TranslateAnimation extends SlideAnimation {

    public TranslateAnimation(Context context, PageFlipListener callback) {
        super(context, callback);
    }

    @Override
    public AnimationType getType() {
        return AnimationType.ANIM_TRANSLAT;
    }

    @Override
    protected void drawPages(Canvas canvas) {
        canvas.drawBitmap(curBitmap, touchOffset, 0, paint);
        // The later page sits one page width right of the earlier one; with pageWidth 600 and
        // touchOffset -200 they are drawn at -200 and 400, meeting edge to edge.
        canvas.drawBitmap(nextBitmap, touchOffset + pageWidth, 0, paint);
    }
}
