package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

/**
 * Listener for the margin bar. Only the end of a drag is handled; progress changes during the drag
 * are ignored.
 */
class ThirdSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderSeekBarController controller;

    ThirdSeekBarListener(ReaderSeekBarController controller) {
        this.controller = controller;
    }

    /**
     * Notification that the progress level has changed. Clients can use the
     * fromUser parameter to distinguish user-initiated changes from those that
     * occurred programmatically.
     *
     * @param seekBar
     *            The SeekBar whose progress has changed
     * @param progress
     *            The current progress level. This will be in the range
     *            0..max where max was set by
     *            {@link android.widget.ProgressBar#setMax(int)}. (The default
     *            value for max is 100.)
     * @param fromUser
     *            True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Pre - do nothing.
    }

    /**
     * Notification that the user has started a touch gesture. Clients may want
     * to use this to disable advancing the seekbar.
     *
     * @param seekBar
     *            The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pre - do nothing.
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want
     * to use this to re-enable advancing the seekbar.
     *
     * @param seekBar
     *            The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Progress that is not a multiple of 10 is replaced by controller.snapProgress and written
        // back to the bar, so the callback gets the value the bar shows.
        if (progress % 10 != 0) {
            progress = controller.snapProgress(progress);
            controller.marginBar.setProgress(progress);
        }
        // Selector 3 belongs to this bar. The line-spacing and paragraph listeners pass 1 and 2.
        float convertedValue = ReaderSeekBarController.toValue(controller.reader,
                3, progress);
        // The callback may be unset. The bar keeps its snapped position either way.
        if (controller.callback != null) {
            controller.callback.onMarginChanged(progress, convertedValue);
        }
    }

}
