/*
 * Runs as an AsyncTask: the shelf query runs in the background, and the ids go to the callback on
 * the main thread. It runs once per instance, so a new load needs a new object.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.AsyncTask;

import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.daoframework.ShelfBookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the content ids of the books in the user's shelf, off the main thread, and hands them to
 * the callback. It starts on construction.
 */
public class BookListUpdater extends AsyncTask<Void, Void, List> {

    private final BookListCallback callback;

    public BookListUpdater(Context context, BookListCallback callback) {
        this.callback = callback;
        // Starting in the constructor means the object must be created on the main thread, as
        // AsyncTask.execute requires. Each object can run only once.
        execute();
    }

    @Override
    protected List doInBackground(Void... params) {
        List ids = new ArrayList();
        for (Object item : ShelfBookmarkManager.getInstance().queryAll()) {
            // Every item returned by queryAll is cast to ShelfBookmark; any other type throws
            // ClassCastException in the background.
            ids.add(((ShelfBookmark) item).getContentId());
        }
        return ids;
    }

    @Override
    protected void onPostExecute(List ids) {
        // Runs on the main thread even when the shelf is empty; the callback then gets an empty
        // list.
        callback.onListLoaded(ids);
    }
}
