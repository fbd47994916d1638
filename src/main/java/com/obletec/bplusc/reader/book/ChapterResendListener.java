/*
 * Reacts to a login resend decision for one chapter request. When resending is allowed, it
 * re-requests the fascicle data if a fascicle ID is set and no chapter is loaded yet. Otherwise it
 * re-requests the current chapter at the reader's saved display and character offsets. When
 * resending is refused while the reader still waits for this same chapter, it sends an error
 * report, dismisses the progress indicator and shows a network error toast. It then closes the
 * reader if no chapter is on screen.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginResendListener;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.ErrorTagConfig;
import com.solraren.client.R;

/**
 * Resend callback for a chapter request. If resending is possible the chapter
 * data is requested again; otherwise the failure is reported.
 */
class ChapterResendListener implements LoginResendListener {
    final BookReader reader;
    /**
     * Chapter ID the failed request asked for. It is compared case-insensitively with the reader's
     * current chapter, so a refused resend for another chapter does nothing.
     */
    final String requestChapterId;
    final String status;

    ChapterResendListener(BookReader reader, String requestChapterId, String status) {
        this.reader = reader;
        this.requestChapterId = requestChapterId;
        this.status = status;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            if (reader.fascicleId != null && reader.currentChapter2 == null) {
                reader.fetchFascicleData();
            } else if (reader.currentChapterId != null) {
                reader.fetchChapterData(reader.currentChapterId, reader.displayOffset, reader.characterOffset, true);
            }
        } else if (reader.loadState == LoadState.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(reader.currentChapterId)) {
            // Resending is not possible while still waiting for this chapter's data
            StringBuilder builder = new StringBuilder();
            builder.append(ErrorTagConfig.tagPrefix);
            builder.append(ErrorTagConfig.tagBase + 33);
            String logTag = builder.toString();
            StringBuilder sb = new StringBuilder("BookReader.processSubscribeContent2Result() entered: requestChapterID=");
            sb.append(requestChapterId).append("contentId = ").append(reader.contentId).append(" bookName = ").append(reader.bookName)
                    .append(" status = ").append(status).append(" resend is not connected!");

            ErrorReporter.getInstance().reportError(logTag, sb.toString());
            reader.dismissProgress();
            Toast.makeText(reader, reader.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            if (reader.currentChapter2 == null) {
                reader.finish();
            }
        }
    }
}
