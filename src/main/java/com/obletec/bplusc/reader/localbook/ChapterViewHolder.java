/*
 * Holds the title and time text views of one chapter row, together with the list that owns the
 * row.
 */
package com.obletec.bplusc.reader.localbook;

import android.widget.TextView;

/**
 * The views of one chapter row.
 */
class ChapterViewHolder {
    final LocalBookChapterList block;

    TextView titleView;

    TextView timeView;

    ChapterViewHolder(LocalBookChapterList block) {
        this.block = block;
    }
}
