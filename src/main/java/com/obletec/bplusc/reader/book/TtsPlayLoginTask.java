/*
 * Login continuation for TtsPlaybackGuard.addBookmark. After login it marks the guard allowed and
 * adds the current bookmark; on cancel it unmarks the bookmark view. Neither step acts while
 * bookmarkLoading is set.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginTask;

/** Login task that adds the current bookmark */
class TtsPlayLoginTask extends LoginTask {
    final TtsPlaybackGuard guard;

    TtsPlayLoginTask(TtsPlaybackGuard guard) {
        this.guard = guard;
    }

    @Override
    public void execute() {
        if (!guard.reader.bookmarkLoading) {
            guard.allowed = true;
            guard.reader.addCurrentBookmark();
        }
    }

    @Override
    public void onCancel() {
        if (!guard.reader.bookmarkLoading && guard.reader.bookMarkView != null) {
            guard.reader.bookMarkView.setMarked(false);
        }
    }
}
