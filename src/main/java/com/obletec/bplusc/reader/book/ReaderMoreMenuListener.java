/*
 * Dispatches clicks from the expanded More panel. The popup is closed first; then each item either
 * shows book detail or runs a login-guarded action, and one analytics event is sent for the click.
 * The present, score and download actions check connectivity before asking for login, and show a
 * long toast with the network error hint when offline.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderMoreListener;
import com.obletec.bplusc.util.Analytics;
import com.solraren.client.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener for "More" popup menu items.
 * Handles book detail, present, download and score
 * from the expanded more panel.
 */
class ReaderMoreMenuListener implements ReaderMoreListener {

    ReaderMoreMenuListener(BookReader inner) {
        this.reader = inner;
    }

    BookReader reader;

    @Override
    public void onMoreItemClick(ChapterLoadResult l) {
        // Raw map that gets at most one clickMore entry per case; the analytics call after the
        // switch sends it unchanged.
        Map map = new HashMap<>();
        reader.toolsBar.dismissPopup();
        switch (l) {
        case PRESENTBUTTON: 
            map.put("clickMore", "presentBook");

            if (NetworkState.getInstance()
                    .isNetworkAvailable()) {
                // Each login-guarded case passes a different listener field of BookReader, so the
                // listener given decides what runs after login.
                LoginHelper.runAfterLogin(reader, reader.rewardLoginListener);
            } else {
                Toast toast = Toast.makeText(
                        reader.context, reader
                                .getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG);
                toast.show();
            }
            break;

        case DETAILBUTTON: 
        {
            map.put("clickMore", "bookDetail");
            // Book detail is shown only if the chapter list view exists; otherwise the click only
            // reaches analytics.
            if (reader.chapterListView != null) {
                reader.chapterListView.showBookDetail();
            }
        }
            break;
        case TICKETBUTTON:
            // TICKETBUTTON adds no clickMore entry and skips the connectivity check, so its
            // analytics event carries an empty map.
            LoginHelper.runAfterLogin(reader, reader.orderLoginListener);
            break;
        case SCOREBUTTON: 
            map.put("clickMore", "score");
            if (NetworkState.getInstance()
                    .isNetworkAvailable()) {
                LoginHelper.runAfterLogin(reader, reader.commentLoginListener);
            } else {
                Toast toast = Toast.makeText(
                        reader.context, reader
                                .getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG);
                toast.show();
            }
            break;
        case DOWNLOAD:
            map.put("clickMore", "download");
            if (reader.toolsBar.isPopupShowing())
                reader.toolsBar.dismissPopup();
            if (NetworkState.getInstance()
                    .isNetworkAvailable()) {
                LoginHelper.runAfterLogin(reader, reader.downloadLoginListener);

            } else {
                Toast toast = Toast.makeText(
                        reader.context, reader
                                .getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG);
                toast.show();
            }
            break;
        // Any other item is only logged, as "others".
        default:
            map.put("clickMore", "others");
            break;
        }
        // Every case reaches this call, so each click yields exactly one bookReaderPage_clickMore
        // event.
        Analytics.onEventWithParams(reader, "bookReaderPage_clickMore",
                map, 0);
    }
}
