/*
 * Maps a slider position onto a brightness between MIN and 255. The value is reported to the
 * listener only when a drag ends, never while it moves. The slider is set from AppConfig's stored
 * brightness when the view is built and again on refreshBrightness.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ReaderPageListener;

/**
 * Brightness panel of the online and local readers: a slider from 30 to 255 whose value goes to
 * the listener when the drag ends.
 */
public class ReaderLightSettingView extends LinearLayout {

    /**
     * The slider runs from 0 to 255 - MIN, and a brightness is the position plus MIN.
     */
    private static final int MIN = 30;

    private final SeekBar brightnessBar;

    private ReaderPageListener lightListener;

    public ReaderLightSettingView(Context context) {
        super(context);
        brightnessBar = new SeekBar(context);
        brightnessBar.setMax(255 - MIN);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (lightListener != null) {
                    // The first argument is the position as a percentage, rounded down by integer
                    // division, and the second is the brightness: position 112 of 225 gives 49 and
                    // 142.
                    lightListener.onPagePositionChanged(seekBar.getProgress() * 100 / seekBar.getMax(),
                            seekBar.getProgress() + MIN);
                }
            }
        });
        addView(brightnessBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshBrightness();
    }

    public void setLightListener(ReaderPageListener listener) {
        lightListener = listener;
    }

    public void setListener(ReaderPageListener listener) {
        setLightListener(listener);
    }

    /** The slider shows the stored brightness. */
    public void refreshBrightness() {
        // A stored brightness below MIN gives a negative position, which SeekBar clamps to 0.
        brightnessBar.setProgress(AppConfig.getBrightness() - MIN);
    }

    public void refresh() {
        refreshBrightness();
    }
}
