/*
 * Slider callback that turns brightness changes into a screen brightness setting on the reader.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderPageListener;

/**
 * Listener of the brightness slider (ReaderLightSettingView): sets the screen brightness.
 */
class ReaderBrightnessListener implements ReaderPageListener {
    final BookReader reader;

    ReaderBrightnessListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onPagePositionChanged(int percent, int brightness) {
        // The value is stored on the reader before being applied; the percent argument is not
        // used.
        reader.brightness = brightness;
        reader.setScreenBrightness(brightness);
    }
}
