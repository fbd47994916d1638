/*
 * Horizontal row of five equal-width buttons, each tagged with its ChapterLoadResult type. A click
 * passes that type to the ReaderMoreListener, and setItemVisibility finds a button again by the
 * same tag to show or hide it.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solraren.client.R;

/**
 * The "more" panel of the online reader's tools bar: book detail, present, month ticket, score,
 * download. Items go to the ReaderMoreListener.
 */
public class MoreView extends LinearLayout {

    private ReaderMoreListener moreListener;

    public MoreView(Context context) {
        super(context);
        addItem(ChapterLoadResult.DETAILBUTTON, R.string.reader_more_detail);
        addItem(ChapterLoadResult.PRESENTBUTTON, R.string.reader_more_present);
        addItem(ChapterLoadResult.TICKETBUTTON, R.string.reader_more_ticket);
        addItem(ChapterLoadResult.SCOREBUTTON, R.string.reader_more_score);
        addItem(ChapterLoadResult.DOWNLOAD, R.string.reader_more_download);
    }

    /**
     * The type is kept both as the view tag, for lookup, and in the click closure, for reporting.
     */
    private void addItem(final ChapterLoadResult type, int text) {
        Button item = new Button(getContext());
        item.setTag(type);
        item.setText(text);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMoreItemClick(type);
                }
            }
        });
        // All items get weight 1 and width 0, so the visible ones share the row equally and a GONE
        // item gives its space to the rest.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setMoreListener(ReaderMoreListener listener) {
        moreListener = listener;
    }

    /** visibility is View.VISIBLE or View.GONE. */
    public void setItemVisibility(ChapterLoadResult type, int visibility) {
        // The lookup is by tag equality; a type that was never added, or any type after release,
        // finds nothing and is ignored.
        View item = findViewWithTag(type);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }

    public void refresh() {
        invalidate();
    }

    /**
     * The buttons are removed, so after release setItemVisibility has no effect and clicks can no
     * longer reach a listener.
     */
    public void release() {
        moreListener = null;
        removeAllViews();
    }
}
