/*
 * Receives the loaded list on the main thread, from onPostExecute.
 */
package com.obletec.bplusc.reader;

import java.util.List;

/**
 * Receives the list that BookListUpdater loaded.
 */
public interface BookListCallback {

    void onListLoaded(List list);
}
