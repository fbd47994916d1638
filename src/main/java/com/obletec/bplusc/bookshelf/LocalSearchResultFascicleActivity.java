/*
 * Shows the downloaded volumes of one comic, picture or audio book found by a local search.
 * onCreate reads the book from the intent extra and queries the download tasks whose Path column
 * equals its content id, ordered by the SortOrder column. It shows them in a ListView built in
 * code, and item clicks go to FascicleItemClickListener. buildIntent maps a volume to its reader
 * screen and adds the extras that screen receives.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;

import java.util.List;

/**
 * 本地搜索结果中的漫画、图片、听书：列出这本书已下载的各册，点击打开。
 */
public class LocalSearchResultFascicleActivity extends CMActivity {
    Context context;
    FascicleResultAdapter adapter;
    private BookInfo book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The extra has to be present, because book is used right away for the query.
        book = (BookInfo) getIntent().getSerializableExtra("DownloadData");

        String where = DownloadDao.Properties.Path.columnName + " = ? ";
        List fascicles = DownloadDataManager.getInstance().queryTasks(where, new String[] { book.contentId },
                DownloadDao.Properties.SortOrder.columnName, false);
        adapter = new FascicleResultAdapter(this, fascicles);

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FascicleItemClickListener(this));
        setContentView(listView);
    }

    /**
     * 按内容类型选择阅读界面：漫画、图片用漫画阅读，听书用听书界面，其他类型返回null
     */
    Intent buildIntent(BookInfo data) {
        Intent intent = null;
        // The extras are filled only when a reader class was chosen. For example, type "5" opens
        // the listening screen, while type "3" returns null with no extras.
        if ("2".equals(data.contentType) || "6".equals(data.contentType)) {
            intent = new Intent(context, ComicReader.class);
        } else if ("5".equals(data.contentType)) {
            intent = new Intent(context, ListeningBookActivity.class);
        }
        if (intent != null) {
            intent.putExtra("CONTENT_ID_TAG", data.contentId);
            intent.putExtra("CHAPTER_ID_TAG", data.chapterId);
            intent.putExtra("CHAPTER_NUM_TAG", data.chapterNum);
            intent.putExtra("BOOKNAME_TAG", data.bookName);
            intent.putExtra("BIG_LOGO_TAG", data.bigLogo);
            // Both flags are set to true for every volume opened from this screen.
            intent.putExtra("DOWNLOAD_FLAG", true);
            intent.putExtra("COME_FROM_OFFLINE", true);
        }
        return intent;
    }
}
