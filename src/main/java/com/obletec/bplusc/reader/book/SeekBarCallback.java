/*
 * Receives each reader seek bar's snapped progress plus the value derived from it, one method per
 * setting.
 */
package com.obletec.bplusc.reader.book;

public interface SeekBarCallback {

    public void onFontSizeChanged(int seekBarProgress, float originalValue);

    public void onLineSpacingChanged(int seekBarProgress, float originalValue);

    public void onParagraphSpacingChanged(int seekBarProgress, float originalValue);

    public void onMarginChanged(int seekBarProgress, float originalValue);
}
