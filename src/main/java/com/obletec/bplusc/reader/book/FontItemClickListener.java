/*
 * Click handler for the font items, which carry their font as a ChapterLoadResult tag.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ChapterLoadResult;

/** A font chosen on the more-settings screen (the item's tag); the list then shows it checked. */
class FontItemClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    FontItemClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a ChapterLoadResult; any other tag throws ClassCastException here.
        activity.onFontSelected((ChapterLoadResult) v.getTag());
        // The refresh runs after selection so the check mark moves to the newly chosen font.
        activity.refreshFontList();
    }
}
