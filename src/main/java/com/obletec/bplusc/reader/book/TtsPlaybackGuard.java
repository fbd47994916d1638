/*
 * Gate that adds or removes the current page's bookmark. Each method resets allowed and returns
 * false when there is no current page. With no network, it restores the bookmark view and shows a
 * toast. Logged-out users go through LoginHelper with a login task that performs the change, and
 * the method returns whatever allowed holds at that moment. Logged-in users change the bookmark at
 * once and get true.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginTask;
import com.solraren.client.R;

/**
 * {@link PlaybackGate} implementation that adds or removes the current
 * bookmark. It first checks the network; if the user is not logged in,
 * the change is run through {@link LoginHelper} with a {@link LoginTask}.
 */
class TtsPlaybackGuard implements PlaybackGate {
    final BookReader reader;
    /** Whether the bookmark change was started. */
    boolean allowed;

    TtsPlaybackGuard(BookReader reader) {
        this.reader = reader;
        this.allowed = false;
    }

    @Override
    public boolean addBookmark() {
        allowed = false;
        if (reader.currentPage == null) {
            return allowed;
        }

        if (!NetworkState.getInstance().isNetworkAvailable()) {
            if (reader.bookMarkView != null) {
                reader.bookMarkView.setMarked(false);
            }
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
            return allowed;
        }

        if (!LoginModel.isUserLoggedIn()) {
            LoginTask ttsPlayTask = new TtsPlayLoginTask(this);
            LoginHelper.checkLogin(reader, ttsPlayTask);
        } else {
            // The network is checked again for logged-in users; a failure refreshes the bookmark
            // state and returns false.
            if (!NetworkState.getInstance().isNetworkAvailable()) {
                Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                reader.refreshBookmarkState();
                return allowed;
            }
            allowed = true;
            reader.addCurrentBookmark();
        }

        // Refreshed on both login paths, including when a login task has not yet run.
        reader.refreshBookmarkState();
        return allowed;
    }

    @Override
    public boolean removeBookmark() {
        allowed = false;
        if (reader.currentPage == null) {
            return allowed;
        }

        if (!NetworkState.getInstance().isNetworkAvailable()) {
            // Restores the marked look, since a failed removal leaves the bookmark in place.
            reader.bookMarkView.setMarked(true);
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
            return allowed;
        }

        if (!LoginModel.isUserLoggedIn()) {
            LoginTask ttsResumeTask = new TtsResumeLoginTask(this);
            LoginHelper.checkLogin(reader, ttsResumeTask);
        } else {
            if (!NetworkState.getInstance().isNetworkAvailable()) {
                Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                reader.refreshBookmarkState();
                return allowed;
            }
            allowed = true;
            reader.removeCurrentBookmark();
        }

        reader.refreshBookmarkState();
        return allowed;
    }
}
