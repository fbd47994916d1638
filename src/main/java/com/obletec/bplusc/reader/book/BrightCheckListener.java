/*
 * Maps each of the five screen-timeout radio buttons to a duration in milliseconds and stores it
 * through the activity's saveBrightness.
 */
package com.obletec.bplusc.reader.book;

import android.widget.RadioGroup;

import com.solraren.client.R;

/**
 * How long the screen stays lit while reading: always, 1, 3, 5 or 10 minutes (the values
 * updateSleepTimeChoice reads back).
 */
class BrightCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ReaderSettingMoreActivity activity;

    BrightCheckListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id, including -1 when the group is cleared, stores nothing.
        if (checkedId == R.id.reader_setting_bright1_btn) {
            // Integer.MAX_VALUE ms (about 24.8 days) serves as the always-lit choice.
            activity.saveBrightness(Integer.MAX_VALUE);
        } else if (checkedId == R.id.reader_setting_bright2_btn) {
            // 60,000 ms is 1 minute; the next three are 3, 5 and 10 minutes.
            activity.saveBrightness(60000);
        } else if (checkedId == R.id.reader_setting_bright3_btn) {
            activity.saveBrightness(180000);
        } else if (checkedId == R.id.reader_setting_bright4_btn) {
            activity.saveBrightness(300000);
        } else if (checkedId == R.id.reader_setting_bright5_btn) {
            activity.saveBrightness(600000);
        }
    }
}
