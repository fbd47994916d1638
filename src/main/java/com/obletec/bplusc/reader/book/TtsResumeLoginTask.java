/*
 * Login continuation for TtsPlaybackGuard.removeBookmark. Once login completes, it marks the guard
 * allowed and removes the current bookmark; a cancelled login sets the bookmark view unmarked.
 * Neither acts while bookmarkLoading is set.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginTask;

/** Login task that removes the current bookmark */
class TtsResumeLoginTask extends LoginTask {
    final TtsPlaybackGuard guard;

    TtsResumeLoginTask(TtsPlaybackGuard guard) {
        this.guard = guard;
    }

    @Override
    public void execute() {
        if (!guard.reader.bookmarkLoading) {
            guard.allowed = true;
            guard.reader.removeCurrentBookmark();
        }
    }

    @Override
    public void onCancel() {
        if (!guard.reader.bookmarkLoading && guard.reader.bookMarkView != null) {
            guard.reader.bookMarkView.setMarked(false);
        }
    }
}
