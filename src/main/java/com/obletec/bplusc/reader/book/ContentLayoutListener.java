/*
 * Reacts to the chapter panel sliding open or shut, tidying the reader's other chrome so only one
 * panel shows at a time.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ContentSlideListener;

/** The chapter panel opened (tools bar hides) or closed (chapter list hides). */
class ContentLayoutListener implements ContentSlideListener {
    final BookReader reader;

    ContentLayoutListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onSlideStateChanged(boolean open) {
        if (open) {
            // Both views may not exist yet, so each is null-checked; hiding is skipped when the
            // tools bar is already hidden.
            if (reader.toolsBar != null && !reader.toolsBar.isHidden()) {
                reader.toolsBar.hide();
            }
        } else if (reader.chapterListView != null) {
            // GONE rather than INVISIBLE, so the closed list takes no layout space.
            reader.chapterListView.setVisibility(View.GONE);
        }
    }
}
