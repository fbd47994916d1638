/*
 * One-shot layout listener that positions the title from the progress bar's measured height.
 */
package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;

/** Once the bar is laid out, the chapter title sits half the bar's height lower. */
class ProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ReaderProgressView view;

    ProgressLayoutListener(ReaderProgressView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Height is 0 until the first layout pass that measures the bar, so the listener waits for
        // a real value.
        if (view.progressBar != null && view.progressBar.getHeight() > 0) {
            // Removed before use so it runs only once and later layouts do not shift the title
            // again.
            view.progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            view.setIndicatorTopMargin(view.progressBar.getHeight());
        }
    }
}
