/*
 * Opens a shelf book by choosing the target Activity from file extension or contentType and
 * filling Intent extras. Callers set the cover location and open type first; every reader launch
 * except PDF then passes through putShelfExtras, which decides whether the cover position travels
 * with the Intent. The helper keeps only that per-open state between calls.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.obletec.bplusc.fasciclemanagement.FascicleActivity;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;

import java.io.File;

/**
 * 打开书架上的书：按内容类型选择阅读界面，并带上封面在屏幕上的位置，供阅读界面做开书、合书动画。
 */
public class BookFileHelper {
    private Context context;

    /** 封面在屏幕上的位置 */
    private int[] coverLocation;

    /** 打开的位置：1 书架, 2 文件夹, 3 本地搜索 */
    private int openType;

    public BookFileHelper(Context context) {
        this.context = context;
    }

    public void setCoverLocation(int[] location) {
        this.coverLocation = location;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    /**
     * 打开本地文件（txt、epub、umd；pdf在PDF阅读界面打开）
     */
    public void openBook(BookInfo book) {
        if ("pdf".equals(BookTypeUtil.getFileType(book.filePath))) {
            context.startActivity(new Intent(context, PDFMainActivity.class).putExtra("PATH", book.filePath));
            return;
        }
        Intent intent = new Intent(context, LocalBookReader.class);
        intent.putExtra(LocalBookReader.fromKey, LocalBookReader.localFileImportKey);
        intent.putExtra(LocalBookReader.filePathKey, book.filePath);
        intent.putExtra("BOOKNAME_TAG", book.bookName);
        putShelfExtras(intent);
        context.startActivity(intent);
    }

    /**
     * 在线阅读：从书签记录的章节继续；图书从阅读界面离开时记下的章节和位置（最近阅读记录）继续
     */
    public void openOnlineBook(BookInfo book) {
        Class reader = getReaderClass(book.contentType);
        Intent intent = new Intent(context, reader);
        intent.putExtra("CONTENT_ID_TAG", book.contentId);
        intent.putExtra("CHAPTER_ID_TAG", book.chapterId);
        intent.putExtra("CHAPTER_NAME_TAG", book.chapterName);
        intent.putExtra("CHAPTER_NUM_TAG", book.chapterNum);
        SystemBookmark mark = reader == BookReader.class ? SystemBookmarkManager.getInstance().findByKey(book.contentId) : null;
        // A bookmark with a chapter overrides both extras set above, and a null position becomes 0
        // in CHAPTER_NUM_TAG.
        if (mark != null && mark.getChapterId() != null) {
            intent.putExtra("CHAPTER_ID_TAG", mark.getChapterId());
            intent.putExtra("CHAPTER_NUM_TAG", mark.getPosition() == null ? 0 : mark.getPosition().intValue());
        }
        intent.putExtra("BOOKNAME_TAG", book.bookName);
        intent.putExtra("BIG_LOGO_TAG", book.bigLogo);
        intent.putExtra("IS_PRESET", book.presetFlag);
        putShelfExtras(intent);
        context.startActivity(intent);
    }

    /**
     * 打开已下载的书
     *
     * @return 文件已丢失时返回-1，否则返回0
     */
    public int openDownloadedBook(BookInfo book) {
        if (book.filePath == null || !new File(book.filePath).exists()) {
            return -1;
        }
        if ("pdf".equals(BookTypeUtil.getFileType(book.filePath))) {
            context.startActivity(new Intent(context, PDFMainActivity.class).putExtra("PATH", book.filePath));
            return 0;
        }
        // pdf also counts as local, but the branch above has already returned for it.
        if (BookTypeUtil.isLocalFormat(BookTypeUtil.getFileType(book.filePath))) {
            Intent intent = new Intent(context, LocalBookReader.class);
            intent.putExtra(LocalBookReader.fromKey, LocalBookReader.offlineOperationKey);
            intent.putExtra(LocalBookReader.filePathKey, book.filePath);
            intent.putExtra("CONTENT_ID_TAG", book.contentId);
            intent.putExtra("BOOKNAME_TAG", book.bookName);
            intent.putExtra("BIG_LOGO_TAG", book.bigLogo);
            intent.putExtra("IS_PRESET", book.presetFlag);
            putShelfExtras(intent);
            context.startActivity(intent);
            return 0;
        }
        Intent intent = new Intent(context, getReaderClass(book.contentType));
        intent.putExtra("CONTENT_ID_TAG", book.contentId);
        intent.putExtra("CHAPTER_ID_TAG", book.chapterId);
        intent.putExtra("CHAPTER_NUM_TAG", book.chapterNum);
        intent.putExtra("BOOKNAME_TAG", book.bookName);
        intent.putExtra("BIG_LOGO_TAG", book.bigLogo);
        intent.putExtra("PATH", book.filePath);
        intent.putExtra("DOWNLOAD_FLAG", true);
        intent.putExtra("COME_FROM_OFFLINE", true);
        putShelfExtras(intent);
        context.startActivity(intent);
        return 0;
    }

    /**
     * 专区、套餐：进入其中各册的列表
     */
    public void openSpecialBook(BookInfo book) {
        Intent intent = new Intent(context, FascicleActivity.class);
        intent.putExtra("DownloadData", book);
        context.startActivity(intent);
    }

    /**
     * 下载的zip包解压后的路径：去掉.zip后缀
     */
    public static String getUnzippedPath(String zipPath) {
        if (zipPath != null && zipPath.endsWith(".zip")) {
            return zipPath.substring(0, zipPath.length() - ".zip".length());
        }
        return zipPath;
    }

    /**
     * contentType 2 or 6 gives comic, 3 magazine, 5 listening; any other value, null included,
     * falls back to BookReader.
     */
    private Class getReaderClass(String contentType) {
        if ("2".equals(contentType) || "6".equals(contentType)) {
            return ComicReader.class;
        } else if ("3".equals(contentType)) {
            return MagazineReader.class;
        } else if ("5".equals(contentType)) {
            return ListeningBookActivity.class;
        }
        return BookReader.class;
    }

    /**
     * 从书架或文件夹打开时，阅读界面按封面位置做开书、合书动画
     */
    private void putShelfExtras(Intent intent) {
        // Local search (openType 3) never sends a position; from shelf or folder it is sent only
        // when a location was set.
        boolean fromShelf = openType != 3 && coverLocation != null;
        intent.putExtra("from_bookshelf", fromShelf);
        if (fromShelf) {
            intent.putExtra("bookshelf_item_location", coverLocation);
        }
    }
}
