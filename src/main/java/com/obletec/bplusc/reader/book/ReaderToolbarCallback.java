/*
 * Runs the action a text-selection toolbar reports, using the BookReader's content view and
 * current page. A note is first added to the reader locally and then sent with
 * UpdateUserNotePresenter. Every event, including a page turn, ends with selection mode switched
 * off, so the toolbar never outlives one action.
 */
package com.obletec.bplusc.reader.book;

import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.presenter.UpdateUserNotePresenter;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.solraren.client.R;

/**
 * Tools for the selected text of the online reader: share the book, keep the text as a note,
 * copy it. A page turn ends the selection.
 */
class ReaderToolbarCallback implements PageActionListener {
    final BookReader reader;

    ReaderToolbarCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onPageEvent(ShareToolBarAction action) {
        // The view is read once and used by the note and copy cases.
        ContentDisplayView view = reader.contentView;
        switch (action) {
            case SHARE:
                reader.showSubscribeDialog();
                break;
            case NOTE:
                // Without a current page or with a negative selection start, no note is made, but
                // selection mode still ends below.
                if (reader.currentPage != null && view.getSelectionStart() >= 0) {
                    com.neusoft.html.HtmlDocumentRsp document = reader.currentPage.getPagination();
                    BookNote note = new BookNote(reader.contentId, view.getSelectedText(),
                            reader.currentPage.getChapterId(), reader.currentPage.getChapterName(),
                            document.transformOffset(view.getSelectionStart(), true),
                            document.transformOffset(view.getSelectionEnd(), true),
                            String.valueOf(System.currentTimeMillis()), null, null, null);
                    // The note is added to the reader before the request is sent, and nothing here
                    // undoes it if the request fails.
                    reader.addBookNote(note);
                    // The user's notes live on the server, where BookNoteLoader finds them again.
                    Bundle bundle = new Bundle();
                    bundle.putString("contentId", note.getContentId());
                    bundle.putString("chapterId", note.getChapterId());
                    bundle.putInt("startOffset", note.getStartOffset());
                    bundle.putInt("endOffset", note.getEndOffset());
                    bundle.putString("content", note.getContent());
                    new UpdateUserNotePresenter(reader, null).sendRequest(bundle);
                }
                break;
            case COPY:
                view.copySelection();
                Toast.makeText(reader, R.string.reader_share_copied, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // This runs after every action, including unknown ones.
        reader.setSelectionMode(false);
    }

    @Override
    public void onPageFinished() {
        reader.setSelectionMode(false);
    }
}
