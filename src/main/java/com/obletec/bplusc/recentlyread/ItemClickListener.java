/*
 * Opens a reader for the record stored as the tag of a tapped view. It reads the SystemBookmark
 * that RecentlyReadBlock.bindItem attached and reports an entry event. It then picks an activity
 * from the numeric content type: 1 goes to BookReader, to LocalBookReader for .txt downloads, or
 * to BookFileHelper when there is no content id; 2 and 6 go to ComicReader; 3 goes to
 * MagazineReader; 5 goes to ListeningBookActivity. The analytics event is logged whatever type was
 * found.
 */
package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.BookFileHelper;
import com.obletec.bplusc.bookshelf.BookTypeUtil;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.recentlyread.RecentReadHelper;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.obletec.bplusc.util.StringUtil;

class ItemClickListener implements View.OnClickListener {
    final RecentlyReadBlock block;

    ItemClickListener(RecentlyReadBlock block) {
        this.block = block;
    }

    @Override
    public void onClick(View v) {
        // The tag is set by RecentlyReadBlock.bindItem on the left layout, so this listener only
        // works on views carrying a SystemBookmark tag.
        SystemBookmark rc = (SystemBookmark) v.getTag();
        String mContentID = rc.getContentId();
        String mchapterID = rc.getChapterId();
        String mauthorName = rc.getAuthorName();
        // A missing chapter number is sent to the readers as 0.
        int mchapterNum = 0;

        if (rc.getChapterNum() != null) {
            mchapterNum = rc.getChapterNum().intValue();
        }
        String mcontentName = rc.getContentName();
        // The report goes out before any reader starts, recording the content id, chapter id and
        // name being opened, under an id built from AppConfig constants.
        String errorId = AppConfig.BOOKSHELF
                + (AppConfig.HISTORY_BOOK_SHELF_BLOCK_BEGIN_READER + 1);

        String message = "BookReader_sampleapp/" + "ComicReader_sampleapp/"
                + "MagazineReader_sampleapp/" + "ListeningBookActivity entered: " + "mContentID=" + mContentID
                + ", " + "mchapterID=" + mchapterID + ", " + "mcontentName=" + mcontentName;
        ErrorReporter.getInstance().report(block.activity, new ErrorInfo("Service", errorId, null), null,
                message);
        // The type string is parsed with 1 passed as the fallback, and the switch below chooses
        // the reader from that number.
        int bookType = StringUtil.toIntOrDefault(rc.getContentType(), 1);
        switch (bookType) {
        case 1: {
            Intent intent;
            // An empty content id sends the record down the else branch, where it is opened
            // straight from its file path.
            if (!TextUtils.isEmpty(mContentID)) {
                // The download task for this content decides the reader. A file path ending in
                // .txt, such as books/a.txt, goes to LocalBookReader with the import source and
                // the path. Anything else, including a missing task, goes to BookReader.
                BookInfo task = block.contentManager.getTaskByKey(mContentID);
                if (task != null && task.filePath != null && task.filePath.endsWith(".txt")) {
                    intent = new Intent(block.activity, LocalBookReader.class);
                    intent.putExtra(LocalBookReader.fromKey, LocalBookReader.localFileImportKey);
                    intent.putExtra(LocalBookReader.filePathKey, task.filePath);
                } else {
                    intent = new Intent(block.activity, BookReader.class);
                }
                // These extras go on whichever intent was chosen above, so both readers receive
                // the same content and chapter fields; RECENTLYREAD_FLAG is always true from this
                // listener.
                intent.putExtra("CONTENT_ID_TAG", mContentID);
                intent.putExtra("CHAPTER_ID_TAG", mchapterID);
                intent.putExtra("CHAPTER_NUM_TAG", mchapterNum);
                intent.putExtra("BOOKNAME_TAG", mcontentName);
                intent.putExtra("BIG_LOGO_TAG", rc.getBigLogo());
                intent.putExtra("RECENTLYREAD_FLAG", true);
                intent.putExtra("AUTHOR_NAME_TAG", mauthorName);


                // preset book
                if (null != task && null != task.bookParams
                        && task.bookParams.contains("isPreSetBook=1")) {
                    intent.putExtra("IS_PRESET", true);
                    intent.putExtra(ReaderIntentKeys.CONTENT_NAME_KEY, mcontentName);
                }

                block.activity.startActivity(intent);
            } else {
                // Without a content id the helper opens the local file using the record's path,
                // chapter id, chapter number and a file type derived from the path.
                BookFileHelper fileHelper = new BookFileHelper(block.activity);
                BookInfo store = new BookInfo();
                store.filePath = rc.getFilePath();
                store.chapterId = rc.getChapterId();
                store.chapterNum = mchapterNum;
                store.bookType = BookTypeUtil.getFileType(store.filePath);
                fileHelper.openBook(store);
            }
            break;
        }
        case 2:
        case 6: {
            Intent intent = new Intent(block.activity, ComicReader.class);
            // REORDER_TO_FRONT brings a ComicReader already running in this task forward instead
            // of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("CONTENT_ID_TAG", mContentID);
            intent.putExtra("CHAPTER_ID_TAG", mchapterID);
            intent.putExtra("CHAPTER_NUM_TAG", mchapterNum);
            intent.putExtra("BOOKNAME_TAG", mcontentName);
            intent.putExtra("BIG_LOGO_TAG", rc.getBigLogo());
            intent.putExtra("RECENTLYREAD_FLAG", true);
            block.activity.startActivity(intent);
            break;
        }
        case 3: {
            Intent intent = new Intent(block.activity, MagazineReader.class);
            intent.putExtra("CONTENT_ID_TAG", mContentID);
            intent.putExtra("CHAPTER_ID_TAG", mchapterID);
            intent.putExtra("CHAPTER_NUM_TAG", mchapterNum);
            intent.putExtra("BOOKNAME_TAG", mcontentName);
            intent.putExtra("BIG_LOGO_TAG", rc.getBigLogo());
            intent.putExtra("RECENTLYREAD_FLAG", true);
            block.activity.startActivity(intent);
            break;
        }
        case 5: {
            Intent listenIntent = new Intent(block.activity, ListeningBookActivity.class);
            // The description is attached only when the helper returns a non-empty string.
            String description = RecentReadHelper.getBookDescription(block.activity, mContentID, mchapterID, null);
            if (description != null && !description.equals("")) {
                listenIntent.putExtra("BOOK_DESC_TAG", description);
            }

            listenIntent.putExtra("CONTENT_ID_TAG", mContentID);
            listenIntent.putExtra("CHAPTER_ID_TAG", mchapterID);
            listenIntent.putExtra("CHAPTER_NUM_TAG", mchapterNum);
            listenIntent.putExtra("BOOKNAME_TAG", mcontentName);
            listenIntent.putExtra("BIG_LOGO_TAG", rc.getBigLogo());
            listenIntent.putExtra("RECENTLYREAD_FLAG", true);
            block.activity.startActivity(listenIntent);
            break;
        }
        // Types not listed above start nothing.
        default:
            break;
        }

        // Logged after the switch on every click, including types that opened nothing.
        Analytics.onEvent(block.activity,
                "bookshelf_clickRecentlyRead_enterReaderPage");

    }
}
