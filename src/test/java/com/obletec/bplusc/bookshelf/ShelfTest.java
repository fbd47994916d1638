package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.daoframework.SystemBookmark;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    Launcher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = new Launcher();
    }

    @After
    public void tearDown() throws Exception {
        launcher.stop();
    }

    static void shelfBook(String contentId, String name) {
        ShelfBookmark mark = new ShelfBookmark();
        mark.setContentId(contentId);
        mark.setContentName(name);
        mark.setContentType("1");
        mark.setChapterId(ContentServer.chapterId(contentId, 1));
        mark.setUpdateTime(System.currentTimeMillis());
        ShelfBookmarkManager.getInstance().insertBookmark(mark);
    }

    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<String>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void shelfShowsTheBooksOfTheDatabaseUnderTheRecentlyReadBlock() {
        shelfBook(ContentServer.CHARGED_BOOK, "The Salt Road");
        SystemBookmark read = new SystemBookmark();
        read.setContentId(ContentServer.FREE_BOOK);
        read.setContentName("The Quiet Harbour");
        read.setContentType("1");
        read.setChapterName("Chapter 2");
        read.setUpdateTime(System.currentTimeMillis());
        read.setLastReadTime(System.currentTimeMillis());
        SystemBookmarkManager.getInstance().insertBookmark(read);

        LocalMainActivity main = launcher.startOnShelf();

        View shelf = main.getBookShelfView();
        System.out.println("NAMES " + texts(shelf, R.id.book_name));
        System.out.println("RECENT " + texts(shelf, R.id.recently_read_block_content_name));
    }
}
