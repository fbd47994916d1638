/*
 * Turns a page-mode radio selection into the ChapterLoadResult stored as the tag of the matching
 * mode button on an AbsScrollableIndicatorBar, and forwards it to that bar's action listener
 * through onFirstAction.
 */
package com.obletec.bplusc.reader.widget;

import android.widget.RadioGroup;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;

class ModeGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
    final AbsScrollableIndicatorBar bar;

    ModeGroupCheckListener(AbsScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stays null for an unrecognised checked id, and that null is still forwarded to the
        // listener below.
        ChapterLoadResult action = null;

        switch (checkedId) {
            case R.id.reader_display_setting_pagemode_none:
                // The button's tag must hold a ChapterLoadResult or the cast throws
                // ClassCastException; a null tag simply yields null.
                action = (ChapterLoadResult) bar.noneModeButton.getTag();
                break;
            case R.id.reader_display_setting_pagemode_smooth:
                action = (ChapterLoadResult) bar.smoothModeButton.getTag();
                break;
            case R.id.reader_display_setting_pagemode_simulate:
                action = (ChapterLoadResult) bar.simulateModeButton.getTag();
                break;
            case R.id.reader_display_setting_pagemode_translate:
                action = (ChapterLoadResult) bar.translateModeButton.getTag();
                break;
            default:
                break;
        }

        if (bar.actionListener != null) {
            bar.actionListener.onFirstAction(action);
        }
    }

}
