/*
 * Page-flip widget that draws the shared page buffers and skips drawing entirely until a page has
 * been rendered into them.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;

/**
 * The page flip widget of the reading area (layout reader_content_view). It shows the page buffers
 * of PageBufferPool, which ContentDisplayView draws: the current page at rest, the flip animation
 * between two buffers while a page turns.
 */
public class PageContentView extends PageFlipWidget {

    public PageContentView(Context context) {
        super(context);
    }

    public PageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is drawn before the pool holds a page. */
    @Override
    public void onDraw(Canvas canvas) {
        // Drawing is skipped while the pool is empty, so the widget never paints an unfilled
        // buffer.
        if (PageBufferPool.getInstance().isEmpty()) {
            return;
        }
        super.onDraw(canvas);
    }
}
