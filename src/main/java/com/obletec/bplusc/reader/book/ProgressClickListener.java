/*
 * Shared click handler for the progress panel buttons, forwarding each button's tag to the panel's
 * listener.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ChapterLoadResult;

/** Buttons of the progress panel (previous/next chapter, day/night): their tag goes to the listener. */
class ProgressClickListener implements View.OnClickListener {
    final ReaderProgressView view;

    ProgressClickListener(ReaderProgressView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens without a listener or without a ChapterLoadResult tag.
        if (view.progressListener != null && v.getTag() instanceof ChapterLoadResult) {
            view.progressListener.onChapterLoadResult((ChapterLoadResult) v.getTag());
        }
    }
}
