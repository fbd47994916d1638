/*
 * Connects the progress slider to the panel: the label follows the drag, and the position is
 * reported once the drag ends.
 */
package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

/**
 * Progress bar of the progress panel: the percentage shows while dragging; the page at the new
 * position is asked for when the drag ends (onActionValue with the percentage).
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderProgressView view;

    ProgressSeekListener(ReaderProgressView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label; progress set in code leaves it alone.
        if (fromUser) {
            view.setProgressLabel(progress + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        view.setDragging(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (view.progressListener != null) {
            // The chosen position is sent once per drag, at release, with action value 0 and the
            // current progress.
            view.progressListener.onActionValue(0, seekBar.getProgress());
        }
    }
}
