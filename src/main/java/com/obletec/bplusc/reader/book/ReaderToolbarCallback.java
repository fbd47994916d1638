package com.obletec.bplusc.reader.book;

import android.widget.Toast;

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
        ContentDisplayView view = reader.contentView;
        switch (action) {
            case SHARE:
                reader.showSubscribeDialog();
                break;
            case NOTE:
                if (reader.currentPage != null && view.getSelectionStart() >= 0) {
                    com.neusoft.html.HtmlDocumentRsp document = reader.currentPage.getPagination();
                    reader.addBookNote(new BookNote(reader.contentId, view.getSelectedText(),
                            reader.currentPage.getChapterId(), reader.currentPage.getChapterName(),
                            document.transformOffset(view.getSelectionStart(), true),
                            document.transformOffset(view.getSelectionEnd(), true),
                            String.valueOf(System.currentTimeMillis()), null, null, null));
                }
                break;
            case COPY:
                view.copySelection();
                Toast.makeText(reader, R.string.reader_share_copied, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        reader.setSelectionMode(false);
    }

    @Override
    public void onPageFinished() {
        reader.setSelectionMode(false);
    }
}
