/*
 * Radio-group handler that passes the chosen flip mode, stored as a button tag, to the activity.
 */
package com.obletec.bplusc.reader.book;

import android.widget.RadioGroup;

import com.obletec.bplusc.reader.ChapterLoadResult;

/** A page flip mode chosen on the more-settings screen (the button's tag). */
class PageModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ReaderSettingMoreActivity activity;

    PageModeCheckListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is -1 after clearCheck, so findViewById finds nothing and the tag stays null.
        Object tag = group.findViewById(checkedId) != null ? group.findViewById(checkedId).getTag() : null;
        // A null tag or a tag of another type is ignored rather than cast.
        if (tag instanceof ChapterLoadResult) {
            activity.onPageModeSelected((ChapterLoadResult) tag);
        }
    }
}
