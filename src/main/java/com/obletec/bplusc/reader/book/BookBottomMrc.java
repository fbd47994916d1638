/*
 * Two buttons, listen and download, whose clicks go to a BottomMrcListener, plus the book's
 * content id that decides readiness. The id arrives through setContentId or refresh, after which
 * isReady and isDisplayable report true and getListeningBookInfo can build a ListeningBookInfo.
 * release drops the listener so later clicks do nothing.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solraren.client.R;

/**
 * Panel shown in the blank part of a chapter's last page: listen to the book, download it.
 * It is ready once it knows the book (setContentId or refresh).
 */
public class BookBottomMrc extends LinearLayout {

    /**
     * Null until a book is given; every readiness check and getListeningBookInfo test it.
     */
    private String contentId;

    private BottomMrcListener listener;

    /**
     * Kept as a field because hasDownload reads its visibility.
     */
    private final Button downloadButton;

    public BookBottomMrc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        Button listenButton = new Button(context);
        listenButton.setText(R.string.reader_mrc_listen);
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after construction and
                // cleared by release.
                if (listener != null) {
                    listener.onListenClick();
                }
            }
        });
        addView(listenButton);
        downloadButton = new Button(context);
        downloadButton.setText(R.string.reader_mrc_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClick();
                }
            }
        });
        addView(downloadButton);
    }

    void setBottomMrcListener(BottomMrcListener listener) {
        this.listener = listener;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /** Takes the book again (after the reader comes back to the front). */
    public void refresh(String contentId) {
        setContentId(contentId);
    }

    public boolean isReady() {
        return contentId != null;
    }

    public boolean isDisplayable() {
        return isReady();
    }

    public boolean isPanelVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public boolean hasDownload() {
        return downloadButton.getVisibility() == View.VISIBLE;
    }

    /** The listen-book edition of the book: the same content id, from its first chapter. */
    ListeningBookInfo getListeningBookInfo() {
        // With no content id yet the result is null, so callers must check it.
        if (contentId == null) {
            return null;
        }
        // Only contentId is filled; the other fields keep their defaults.
        ListeningBookInfo info = new ListeningBookInfo();
        info.contentId = contentId;
        return info;
    }

    public void release() {
        listener = null;
    }
}
