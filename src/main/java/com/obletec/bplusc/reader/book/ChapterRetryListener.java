package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginResendListener;
import com.solraren.client.R;

/**
 * Resend callback for a chapter request. If resending is not possible while
 * still waiting for this chapter, the progress is dismissed and the reader
 * may be closed.
 */
class ChapterRetryListener implements LoginResendListener {
    final BookReader reader;
    final String requestChapterId;

    ChapterRetryListener(BookReader reader, String requestChapterId) {
        this.reader = reader;
        this.requestChapterId = requestChapterId;
    }

    /**
     * Same flow as ChapterResendListener without the error report. A failure is handled only while
     * waiting for the matching chapter: progress is dismissed and a toast is shown.
     */
    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            if (reader.fascicleId != null && reader.currentChapter2 == null) {
                reader.fetchFascicleData();
            } else if (reader.currentChapterId != null) {
                reader.fetchChapterData(reader.currentChapterId, reader.displayOffset, reader.characterOffset, true);
            }
        } else if (reader.loadState == LoadState.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(reader.currentChapterId)) {
            reader.dismissProgress();
            Toast.makeText(reader, reader.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            // The reader is finished only when currentChapter2 is null.
            if (reader.currentChapter2 == null) {
                reader.finish();
            }
        }
    }
}
