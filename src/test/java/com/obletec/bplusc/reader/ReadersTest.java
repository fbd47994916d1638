package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.solraren.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The comic, magazine and newspaper readers show the page their callers name: a content's page
 * on the content server (CONTENT_ID_TAG), a page address (URL) or a local paper file, titled as
 * the caller says; the comic reader shows its guide on the first reading.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    /**
     * The content id is appended right after this prefix, so id "500001" gives the prefix plus
     * "500001". The tests use startsWith, which allows further parameters after the id.
     */
    private static final String CONTENT_PAGE = "http://wap.reader.example/rbc/p/content.jsp?vt=3&bid=";

    private Application app;

    @Before
    public void setUp() {
        // Cleared both before and after each test, so screens from another test are never in the
        // list.
        CMActivity.activityList.clear();
        app = RuntimeEnvironment.getApplication();
        TestDatabase.open();
    }

    @After
    public void tearDown() {
        CMActivity.activityList.clear();
    }

    /**
     * Children are visited in index order and the first WebView met is returned. The result is
     * null when the tree holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shownUrl(Activity reader) {
        return shadowOf(webView(reader.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> reader, Intent extras) {
        // setClass changes the intent passed in and returns it. An Intent object therefore must
        // not be shared between two readers, which is why the download test copies its intent for
        // each.
        return Robolectric.buildActivity(reader, extras.setClass(app, reader)).setup();
    }

    @Test
    public void comicReaderShowsTheComicsPageAndItsGuideOnTheFirstReading() {
        ActivityController<ComicReader> controller = open(ComicReader.class,
                new Intent().putExtra("CONTENT_ID_TAG", "500001").putExtra("BOOKNAME_TAG", "Harbour Cats"));
        ComicReader comic = controller.get();

        assertTrue(shownUrl(comic).startsWith(CONTENT_PAGE + "500001"));
        assertEquals("Harbour Cats", comic.getTitle().toString());
        // guideShown is set when the comic reader shows its guide.
        assertTrue(comic.guideShown);
        // The root view is searched, so a guide added outside the content frame is still found.
        View guide = comic.findViewById(android.R.id.content).getRootView();
        TextView hint = findText(guide, app.getString(R.string.comic_reader_guide));
        assertEquals(View.VISIBLE, hint.getVisibility());

        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        // After destroy the reader's static instance is cleared, as the null check below requires.
        controller.pause().stop().destroy();
        assertEquals(null, ComicReader.getInstance());
    }

    @Test
    public void magazineReaderShowsTheMagazinesPage() {
        MagazineReader magazine = open(MagazineReader.class,
                new Intent().putExtra("CONTENT_ID_TAG", "500002").putExtra("BOOKNAME_TAG", "Sea Monthly")).get();

        assertTrue(shownUrl(magazine).startsWith(CONTENT_PAGE + "500002"));
        assertEquals("Sea Monthly", magazine.getTitle().toString());
    }

    @Test
    public void downloadedComicsAndMagazinesShowTheirDownloadedFile() throws Exception {
        // Written to the cache dir; mkdirs covers a missing directory.
        File file = new File(app.getCacheDir(), "500002.html");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("<html><body>Issue 1</body></html>".getBytes("UTF-8"));
        out.close();
        // as the shelf opens a finished download (BookFileHelper.openDownloadedBook)
        Intent downloaded = new Intent().putExtra("CONTENT_ID_TAG", "500002").putExtra("PATH", file.getPath())
                .putExtra("DOWNLOAD_FLAG", true).putExtra("COME_FROM_OFFLINE", true);

        // Each reader gets its own copy of the intent, because open rewrites the class of the
        // intent it is given.
        assertEquals("file://" + file.getPath(), shownUrl(open(MagazineReader.class, new Intent(downloaded)).get()));
        assertEquals("file://" + file.getPath(), shownUrl(open(ComicReader.class, new Intent(downloaded)).get()));
    }

    @Test
    public void paperReaderShowsThePaperPageOrALocalPaperFile() throws Exception {
        String page = "http://wap.reader.example/rbc/p/paper.jsp?id=7";
        MnPaperReader online = open(MnPaperReader.class,
                new Intent().putExtra("URL", page).putExtra("BOOKNAME_TAG", "Harbour Daily")).get();
        // The URL extra is loaded unchanged, so equality is exact, not a prefix.
        assertEquals(page, shownUrl(online));
        assertEquals("Harbour Daily", online.getTitle().toString());

        File file = new File(app.getCacheDir(), "daily.html");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("<html><body>News</body></html>".getBytes("UTF-8"));
        out.close();
        // With the local flag set, the path and the title come from the MN_PAPER_MEB_ extras, not
        // URL and BOOKNAME_TAG.
        MnPaperReader local = open(MnPaperReader.class, new Intent().putExtra("MN_PAPER_FROM_LOCAL_MEB", true)
                .putExtra("MN_PAPER_MEB_PATH", file.getPath()).putExtra("MN_PAPER_MEB_PAPER_NAME", "Daily, kept")).get();
        assertEquals("file://" + file.getPath(), shownUrl(local));
        assertEquals("Daily, kept", local.getTitle().toString());
    }

    @Test
    public void picturePaperShowsItsPage() {
        String page = "http://wap.reader.example/rbc/p/paper.jsp?id=8&type=81";
        MnPaperPicture pictures = open(MnPaperPicture.class,
                new Intent().putExtra("URL", page).putExtra("BOOKNAME_TAG", "Harbour in Pictures")).get();

        assertEquals(page, shownUrl(pictures));
        assertEquals("Harbour in Pictures", pictures.getTitle().toString());
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so a styled text still
        // matches. The first match, depth-first, is returned; null means none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
