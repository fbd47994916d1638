/*
 * Keeps two lists on the request. "datas" and "chapterId" are read after super.setData, which has
 * already written both into the XML body, with each list item as its own element.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.book.model.BookInfo;

import java.util.ArrayList;

/**
 * batchDownloadChapter: download authentication for several chapters of one book; "datas" holds
 * the chapters' BookInfo and "chapterId" their ids.
 */
public class batchDownloadChapter extends NativeRequest {

    private ArrayList<BookInfo> datas;

    private ArrayList<String> chapterIdList;

    @Override
    public void setData(Bundle bundle) {
        super.setData(bundle);
        // Without a Bundle both lists stay null.
        if (bundle != null) {
            datas = (ArrayList<BookInfo>) bundle.getSerializable("datas");
            chapterIdList = (ArrayList<String>) bundle.getSerializable("chapterId");
        }
    }

    public ArrayList<BookInfo> getBatchDownloadDatas() {
        return datas;
    }

    public ArrayList<String> getChapterIdList() {
        return chapterIdList;
    }
}
