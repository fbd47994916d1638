/*
 * Hosts a ChapterListViewBook as a full screen and loads it from this activity's intent. The
 * static instance lets other code reach the screen while it is open; it is cleared again when that
 * screen is destroyed.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Chapter list of a book as a screen of its own (from the fascicle screen): choosing a chapter
 * opens the reader there. Only one is kept open (getInstance).
 */
public class BookChapterList extends Activity {

    private static BookChapterList instance;

    private ChapterListViewBook listView;

    public static BookChapterList getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the list loads, so getInstance returns this screen from onCreate on.
        instance = this;
        listView = new ChapterListViewBook(this);
        // The list view hides itself when constructed, so it must be made visible here.
        listView.setVisibility(View.VISIBLE);
        setContentView(listView);
        // Loading starts only after the view is in place, using the same intent extras that opened
        // this screen.
        listView.launch(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listView.release();
        // A later screen may already have replaced instance; the field is cleared only when it
        // still points at this one.
        if (instance == this) {
            instance = null;
        }
    }
}
