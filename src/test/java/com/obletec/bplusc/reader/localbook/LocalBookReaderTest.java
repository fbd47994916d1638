/*
 * Starts LocalBookReader under Robolectric on books from BookFiles, either through a file
 * manager's VIEW intent or through the intent the shelf's BookFileHelper sends. The tests then
 * drive it as a user would: touches and keys that flip pages, tools bar buttons found by their
 * ChapterLoadResult tags, seek bars, the read-aloud panel over ShadowTextToSpeech, and broadcasts.
 * Assertions read the activity's fields, AppConfig and the stores directly. start keeps the
 * ActivityController in a field, so tests that pause or destroy the activity must open it through
 * start first. setUp opens TestDatabase, and tearDown clears static singletons through setStatic
 * so nothing carries into the next test.
 */
package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.BookFileHelper;
import com.obletec.bplusc.bookshelf.BookTypeUtil;
import com.obletec.bplusc.reader.parser.model.PageItem;
import com.neusoft.reader.ui.pageflip.PageBufferPool;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalBookReaderTest {

    private Application app;

    /**
     * Set by each start, so it always belongs to the activity opened last; readAndLeave and the
     * preset test drive its lifecycle.
     */
    private ActivityController<LocalBookReader> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestDatabase.open();
    }

    @After
    public void tearDown() throws Exception {
        // Every test starts its own activities, so the singletons they leave are cleared,
        // including the page buffer pool and the HtmlViewer whose textPaint layoutTextSize reads.
        LocalBookReader.instance = null;
        CMActivity.activityList.clear();
        setStatic(CMActivity.class, "currentActivity", null);
        setStatic(com.obletec.bplusc.reader.ReaderSettingsManager.class, "instance", null);
        setStatic(com.obletec.bplusc.reader.listeningbook.ListeningBookManager.class, "instance", null);
        setStatic(PageBufferPool.class, "instance", null);
        setStatic(com.neusoft.html.HtmlViewer.class, "instance", null);
    }

    /**
     * Package-private so LocalBookFormatsTest shares it. getDeclaredField finds only fields
     * declared on owner itself and throws if the name is missing; set takes null as its target
     * because the field is static.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private LocalBookReader start(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; awaitParsed then waits for
        // the parser thread before the activity is handed back.
        controller = Robolectric.buildActivity(LocalBookReader.class, intent).setup();
        BookFiles.awaitParsed();
        return controller.get();
    }

    private static String titles(List<PageItem> chapters) {
        StringBuilder titles = new StringBuilder();
        for (PageItem chapter : chapters) {
            // Joins the titles with a trailing '|', e.g. "序|第一章 出发|".
            titles.append(chapter.title).append('|');
        }
        return titles.toString();
    }

    @Test
    public void aTextFileViewedFromAFileManagerOpensAtItsFirstChapter() throws Exception {
        File file = BookFiles.txt("novel.txt", BookFiles.chapters(3, 40), "UTF-8");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        // Resolving intents checks the manifest's filters. Exactly one activity, the reader, must
        // take text/plain; the lines below also check an EPUB type, a .umd path with no type, and
        // a path with extra dots.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, handlers.size());
        assertEquals(LocalBookReader.class.getName(), handlers.get(0).activityInfo.name);
        Intent epub = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.epub"), "application/epub+zip");
        assertEquals(1, app.getPackageManager().queryIntentActivities(epub, 0).size());
        Intent umd = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.umd"));
        assertEquals(1, app.getPackageManager().queryIntentActivities(umd, 0).size());
        // a path with earlier dots, as under the app's own data folder
        Intent ownUmd = new Intent(Intent.ACTION_VIEW, Uri.fromFile(BookFiles.write("old.v2.umd", new byte[0])));
        assertEquals(1, app.getPackageManager().queryIntentActivities(ownUmd, 0).size());

        // The resolved activity's name goes onto the intent, so the reader starts just as the file
        // manager's choice would start it.
        LocalBookReader reader = start(view.setClassName(app, handlers.get(0).activityInfo.name));

        assertEquals("第1章 标题1|第2章 标题2|第3章 标题3|", titles(reader.pageLoader.getCatalog()));
        // The book opens at the first chapter's page 1 (pages count from 1), and the page's text
        // begins with the heading line and then the first numbered line.
        assertEquals("第1章 标题1", reader.currentContent.getChapterName());
        assertEquals(1, reader.currentContent.getCurrentPage());
        assertTrue(reader.contentDisplay.getPageSummary().startsWith("第1章 标题1\n第1章第0段，用来排版的文字。"));
    }

    /** The intent the shelf sends for a book, started. */
    private LocalBookReader openFromShelf(BookInfo book, boolean downloaded) throws InterruptedException {
        // A plain Activity hosts BookFileHelper, so the intent the helper starts can be read back
        // from its shadow and then launched as the reader.
        android.app.Activity shelf = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BookFileHelper helper = new BookFileHelper(shelf);
        // This cover rectangle comes back in the intent the reader starts on leaving, as the last
        // test checks.
        helper.setCoverLocation(new int[] {10, 20, 110, 160});
        helper.setOpenType(1);
        if (downloaded) {
            helper.openDownloadedBook(book);
        } else {
            helper.openBook(book);
        }
        // getNextStartedActivity returns the intent BookFileHelper started, and start launches it
        // for real.
        return start(shadowOf(shelf).getNextStartedActivity());
    }

    private static BookInfo book(File file, String contentId) {
        BookInfo book = new BookInfo();
        book.filePath = file.getPath();
        book.contentId = contentId;
        // bookName is left empty; contentId is whatever the caller passes, null for the imported
        // books below.
        book.bookName = "";
        return book;
    }

    @Test
    public void anEpubDownloadedToTheShelfOpensWithItsTableOfContents() throws Exception {
        File file = BookFiles.epub("story.epub", "故事", new String[] {"序", "第一章 出发"},
                new String[] {"<h1>序</h1>" + BookFiles.paragraphs("序", 3),
                        "<h1>第一章</h1>" + BookFiles.paragraphs("出发", 40)});

        LocalBookReader reader = openFromShelf(book(file, "100001"), true);

        // Titles come from the NCX labels, and href is the chapter's path inside the ZIP, with the
        // OPF folder included.
        assertEquals("序|第一章 出发|", titles(reader.pageLoader.getCatalog()));
        assertEquals("OEBPS/ch1.xhtml", reader.currentContent.getHref());
        // The whole first chapter fits on one page, with the <h1> and each <p> on a line of their
        // own.
        assertEquals("序\n序第0段，用来排版的文字。\n序第1段，用来排版的文字。\n序第2段，用来排版的文字。",
                reader.contentDisplay.getPageSummary());
        reader.turnToNextChapter();
        assertEquals("第一章 出发", reader.currentContent.getChapterName());
        assertTrue(reader.contentDisplay.getPageSummary().startsWith("第一章\n出发第0段"));
    }

    @Test
    public void anImportedUmdBookOpensWithItsChapters() throws Exception {
        File file = BookFiles.umd("old.umd", "旧书", new String[] {"第一回", "第二回"},
                new String[] {"第一回\n甲乙丙丁。\n", "第二回\n戊己庚辛。\n"});

        LocalBookReader reader = openFromShelf(book(file, null), false);

        assertEquals("第一回|第二回|", titles(reader.pageLoader.getCatalog()));
        // The first chapter fits on one page, so a single turnToNextPage lands on the second
        // chapter.
        assertEquals("第一回\n甲乙丙丁。", reader.contentDisplay.getPageSummary().trim());
        reader.turnToNextPage();
        assertEquals("第二回", reader.currentContent.getChapterName());
        assertEquals("第二回\n戊己庚辛。", reader.contentDisplay.getPageSummary().trim());
        // The chapter list's first child shows the title from the UMD's title record, not the file
        // name.
        assertEquals("旧书", ((android.widget.TextView) reader.chapterList.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFileThatIsNotABookShowsTheOpenFailureAndCloses() throws Exception {
        // Five bytes that match no book format the reader knows; the reader shows open_file_fail
        // and finishes.
        File file = BookFiles.write("photo.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x10, 0});

        LocalBookReader reader = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app,
                LocalBookReader.class));

        assertEquals(app.getString(com.solraren.client.R.string.open_file_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    private static void touch(LocalBookReader reader, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes through the activity's
        // dispatch as a real touch would.
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws frames as the screen would until the flip under way has ended. */
    private static void runFlip(LocalBookReader reader) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(reader.pageFlipWidget.getWidth(),
                reader.pageFlipWidget.getHeight(), Bitmap.Config.RGB_565));
        // Each frame moves the shadow clock on 40 ms and draws, so the flip's animation advances.
        // At most 100 frames (4 seconds) are drawn, and the loop ends early once the widget is
        // idle; the final idle runs what the end of the flip posted.
        for (int frame = 0; frame < 100 && !reader.pageFlipWidget.isIdle(); frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            reader.pageFlipWidget.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(LocalBookReader reader, int keyCode) {
        // Down and up make one press; the flip it starts is run to its end so that the page has
        // changed before the next assertion.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        runFlip(reader);
    }

    private static String at(LocalBookReader reader) {
        // Gives "chapter page", e.g. "第1章 标题1 2".
        return reader.currentContent.getChapterName() + " " + reader.currentContent.getCurrentPage();
    }

    @Test
    public void pagesTurnBySwipeTapArrowAndVolumeKeysIntoTheNextChapter() throws Exception {
        File file = BookFiles.txt("novel.txt", BookFiles.chapters(2, 40), "UTF-8");
        LocalBookReader reader = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app,
                LocalBookReader.class));
        int width = reader.pageFlipWidget.getWidth();
        int height = reader.pageFlipWidget.getHeight();

        // A drag from three quarters to one quarter of the width, right to left, turns one page
        // forward, to page 2.
        touch(reader, MotionEvent.ACTION_DOWN, width * 3 / 4, height / 2);
        touch(reader, MotionEvent.ACTION_MOVE, width / 2, height / 2);
        touch(reader, MotionEvent.ACTION_MOVE, width / 4, height / 2);
        touch(reader, MotionEvent.ACTION_UP, width / 4, height / 2);
        runFlip(reader);
        assertEquals("第1章 标题1 2", at(reader));

        // A tap near the bottom-right corner also turns forward, to page 3.
        touch(reader, MotionEvent.ACTION_DOWN, width - 5, height - 5);
        touch(reader, MotionEvent.ACTION_UP, width - 5, height - 5);
        runFlip(reader);
        assertEquals("第1章 标题1 3", at(reader));

        // DPAD_LEFT and VOLUME_DOWN both go forward, from 3 to 5; VOLUME_UP and DPAD_RIGHT both go
        // back, from 5 to 3.
        press(reader, KeyEvent.KEYCODE_DPAD_LEFT);
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("第1章 标题1 5", at(reader));
        press(reader, KeyEvent.KEYCODE_VOLUME_UP);
        press(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("第1章 标题1 3", at(reader));

        int pages = reader.currentContent.getTotalPages();
        // From page 3, pages - 3 presses reach the last page and one more enters chapter 2. With
        // 10 pages the loop presses 8 times and ends at "第2章 标题2 1".
        for (int page = 3; page <= pages; page++) {
            press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals("第2章 标题2 1", at(reader));
        // Going back from a chapter's first page lands on the previous chapter's last page.
        press(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("第1章 标题1 " + pages, at(reader));
    }

    private LocalBookReader openText(int chapters) throws Exception {
        // Forty lines per chapter, so each chapter takes several pages.
        File file = BookFiles.txt("novel.txt", BookFiles.chapters(chapters, 40), "UTF-8");
        return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, LocalBookReader.class));
    }

    /** Menu key, then a button of the tools bar. */
    private static void tool(LocalBookReader reader, ChapterLoadResult button) {
        // MENU brings up the tools bar. Its buttons are found by their ChapterLoadResult tag, and
        // the idle runs what the click posted.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        reader.toolsBar.findViewWithTag(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChapterListJumpsToThePickedChapterAndMarksIt() throws Exception {
        LocalBookReader reader = openText(3);

        tool(reader, ChapterLoadResult.CONTENTSBUTTON);
        // CONTENTSBUTTON opens the side menu; the list is the chapter list's third child and has
        // one row per chapter.
        assertTrue(reader.contentLayout.isMenuOpen());
        ListView list = (ListView) reader.chapterList.getChildAt(2);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Picking row 2 opens the third chapter at page 1, closes the menu, and marks that catalog
        // entry as current.
        assertEquals("第3章 标题3 1", at(reader));
        assertTrue(!reader.contentLayout.isMenuOpen());
        assertEquals(reader.pageLoader.getCatalog().get(2), reader.chapterList.currentChapter);
    }

    @Test
    public void theProgressPanelSeeksInTheChapterAndStepsChapters() throws Exception {
        LocalBookReader reader = openText(3);
        int pages = reader.currentContent.getTotalPages();

        tool(reader, ChapterLoadResult.PROGRESSBUTTON);
        SeekBar bar = (SeekBar) reader.progressView.findViewById(com.solraren.client.R.id.seek_control_panel_seekbar);
        // On page 1 the bar reads 100 / pages rounded, e.g. 13 for 8 pages.
        assertEquals(Math.round(100.0 / pages), bar.getProgress());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Setting 100 between the start and stop callbacks lands on the chapter's last page.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(100);
        seek.onStopTrackingTouch(bar);
        assertEquals("第1章 标题1 " + pages, at(reader));

        // The step buttons move by whole chapters to page 1, and the bar is worked out again from
        // the new chapter's page count.
        reader.progressView.findViewWithTag(ChapterLoadResult.NEXTBUTTON).performClick();
        assertEquals("第2章 标题2 1", at(reader));
        assertEquals(Math.round(100.0 / reader.currentContent.getTotalPages()), bar.getProgress());
        reader.progressView.findViewWithTag(ChapterLoadResult.PREBUTTON).performClick();
        assertEquals("第1章 标题1 1", at(reader));
        assertTrue(!reader.progressView.findViewWithTag(ChapterLoadResult.PREBUTTON).isEnabled());
    }

    private static void click(View panel, ChapterLoadResult item) {
        panel.findViewWithTag(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        // onProgressChanged is called by hand with fromUser true, so the listener treats the value
        // as a user's drag between start and stop.
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text size the layout engine lays pages out at. */
    private static float layoutTextSize() throws Exception {
        // textPaint is private to HtmlViewer, so reflection reads its size from the instance
        // getIntance returns.
        Field paint = com.neusoft.html.HtmlViewer.class.getDeclaredField("textPaint");
        paint.setAccessible(true);
        return ((android.text.TextPaint) paint.get(com.neusoft.html.HtmlViewer.getIntance())).getTextSize();
    }

    private static boolean keeps(LocalBookReader reader, int offset) {
        // True when offset lies in the page on screen, from getOffset inclusive to getEndOffset
        // exclusive.
        return reader.currentContent.getOffset() <= offset && offset < reader.currentContent.getEndOffset();
    }

    @Test
    public void textSettingsLayThePagesOutAgainAtTheSamePlace() throws Exception {
        LocalBookReader reader = openText(1);
        // Two presses reach page 3; the offset of its first character is what every relayout below
        // must keep on screen.
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        int offset = reader.currentContent.getOffset();
        float size = layoutTextSize();

        tool(reader, ChapterLoadResult.FONTSIZE);
        // Decrease starts disabled and becomes enabled after one increase.
        assertTrue(!reader.displaySettingView.findViewWithTag(ChapterLoadResult.DECREASEBUTTON).isEnabled());
        click(reader.displaySettingView, ChapterLoadResult.INCREASEBUTTON);
        assertTrue(layoutTextSize() > size);
        assertTrue(reader.displaySettingView.findViewWithTag(ChapterLoadResult.DECREASEBUTTON).isEnabled());
        assertTrue(keeps(reader, offset));

        // Loose sets line spacing to 1.54. The offset is read again after it because the relayout
        // moved where pages start, and compact (paragraph spacing 0.2) must then give fewer pages
        // than loose did.
        click(reader.displaySettingView, ChapterLoadResult.FORMATLOOSE);
        assertEquals(1.54f, AppConfig.getLineSpacing(), 0.001f);
        int loose = reader.currentContent.getTotalPages();
        assertTrue(keeps(reader, offset));
        offset = reader.currentContent.getOffset();
        click(reader.displaySettingView, ChapterLoadResult.FORMATCOMPACT);
        assertEquals(0.2f, AppConfig.getParagraphSpacing(), 0.001f);
        assertTrue(reader.currentContent.getTotalPages() < loose);
        assertTrue(keeps(reader, offset));

        // This font button starts FontManagement rather than changing the layout.
        click(reader.displaySettingView, ChapterLoadResult.FONTSONGDYNASTY);
        assertEquals(FontManagement.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lookSettingsChangeThemeNightModeBrightnessAndFlip() throws Exception {
        LocalBookReader reader = openText(1);

        tool(reader, ChapterLoadResult.FONTSIZE);
        click(reader.displaySettingView, ChapterLoadResult.THEMEGREEN);
        // THEMEGREEN is theme index 1 in both AppConfig and the display; FLIPNONE stores page
        // effect 0.
        assertEquals(1, AppConfig.getThemeIndex());
        assertEquals(1, reader.contentDisplay.currentTheme);
        click(reader.displaySettingView, ChapterLoadResult.FLIPNONE);
        assertEquals(0, AppConfig.getPageEffect());

        tool(reader, ChapterLoadResult.PROGRESSBUTTON);
        // DAYMODEBUTTON toggles. The first click turns night mode on with display theme 5, and the
        // second turns it off and brings back theme 1 chosen above; runFlip draws until the page
        // widget is idle after each click.
        click(reader.progressView, ChapterLoadResult.DAYMODEBUTTON);
        runFlip(reader);
        assertTrue(AppConfig.isNightMode());
        assertEquals(5, reader.contentDisplay.currentTheme);
        click(reader.progressView, ChapterLoadResult.DAYMODEBUTTON);
        runFlip(reader);
        assertTrue(!AppConfig.isNightMode());
        assertEquals(1, reader.contentDisplay.currentTheme);

        tool(reader, ChapterLoadResult.BRIGHTBUTTON);
        // The brightness bar is offset by 30: progress 170 stores 200, and the window gets 200 /
        // 255, about 0.784.
        drag((SeekBar) ((ViewGroup) reader.lightSettingView).getChildAt(0), 200 - 30);
        assertEquals(200, AppConfig.getBrightness());
        assertEquals(200 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** Menu key and the read-aloud button; the speech engine's reports are not run yet. */
    private static void startReadAloud(LocalBookReader reader) {
        // Unlike tool there is no idle, so the first page is handed to the engine but the
        // callbacks stay queued.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        reader.toolsBar.findViewWithTag(ChapterLoadResult.TTSBUTTON).performClick();
    }

    /** Runs the main thread's tasks one at a time until the engine reports that it speaks. */
    private static void untilSpeaking(LocalBookReader reader) {
        // One task at a time and at most 50, so the test stops as soon as the state turns "2"
        // instead of running on through later pages.
        for (int task = 0; task < 50 && !"2".equals(reader.speechSynthesizer.getParameter("tts_play_state")); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("2", reader.speechSynthesizer.getParameter("tts_play_state"));
    }

    /** Clicks the read-aloud panel's button with that text, as a user can: shown and enabled. */
    private static void ttsButton(LocalBookReader reader, int text) {
        // The panel's buttons are the children of its first child; each is matched by the text of
        // the string resource.
        ViewGroup buttons = (ViewGroup) reader.ttsMoreView.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            android.widget.Button button = (android.widget.Button) buttons.getChildAt(i);
            if (reader.getString(text).contentEquals(button.getText())) {
                // isShown and isEnabled keep the test from pressing a button a user could not
                // reach.
                assertTrue(button.isShown() && button.isEnabled());
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + reader.getString(text));
    }

    @Test
    public void readAloudSpeaksPageAfterPageToTheEndOfTheBook() throws Exception {
        LocalBookReader reader = openText(2);
        int pages = reader.currentContent.getTotalPages();

        startReadAloud(reader);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The first utterance is the first page, heading first, with the default voice "vixy".
        assertTrue(tts.getLastSpokenText().startsWith("第1章 标题1\n第1章第0段"));
        assertEquals("vixy", reader.speechSynthesizer.getParameter("voice_name"));
        // Idling runs every queued report, so reading goes on page after page with no further
        // input.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> spoken = tts.getSpokenTextList();
        // One utterance per page: chapter 1 fills indices 0 to pages - 1, so index pages is the
        // first page of chapter 2.
        assertTrue(spoken.get(pages).startsWith("第2章 标题2"));
        assertEquals("第2章 标题2 " + reader.currentContent.getTotalPages(), at(reader));
        // After the book's last page, read-aloud ends by itself: ttsActive is false and the state
        // is "4".
        assertTrue(reader.pageLoader.isLastPage());
        assertTrue(!reader.ttsActive);
        assertEquals("4", reader.speechSynthesizer.getParameter("tts_play_state"));
    }

    @Test
    public void readAloudPausesResumesTakesAnotherVoiceAndStopsAtTheSleepTimer() throws Exception {
        LocalBookReader reader = openText(2);
        startReadAloud(reader);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The first page's text, used to check that resuming and changing voice both start that
        // page again.
        String page = tts.getLastSpokenText();
        untilSpeaking(reader);

        ttsButton(reader, com.solraren.client.R.string.reader_tts_pause);
        assertEquals("3", reader.speechSynthesizer.getParameter("tts_play_state"));
        assertTrue(reader.ttsPaused);
        // The panel is opened again through the read-aloud button, and play speaks the paused page
        // again from its start.
        tool(reader, ChapterLoadResult.TTSBUTTON);
        ttsButton(reader, com.solraren.client.R.string.reader_tts_play);
        assertEquals(page, tts.getLastSpokenText());
        untilSpeaking(reader);

        ttsButton(reader, com.solraren.client.R.string.reader_tts_more);
        // The xiaoling voice stores voice 2 and creates a new TextToSpeech, so the shadow is
        // fetched again; that instance also starts with the same page.
        reader.ttsMoreView.findViewWithTag(ChapterLoadResult.VOICE_NET_XIAOLING).performClick();
        assertEquals("xiaoling", reader.speechSynthesizer.getParameter("voice_name"));
        assertEquals(2, AppConfig.getTtsVoice());
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(page, tts.getLastSpokenText());
        untilSpeaking(reader);

        ttsButton(reader, com.solraren.client.R.string.reader_tts_timer);
        ((ViewGroup) reader.ttsTimerView).getChildAt(0).performClick();
        // The first timer choice runs out within ten minutes of clock. Reading stops in state "3"
        // with only that page spoken by the new instance, and the position is unchanged.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", reader.speechSynthesizer.getParameter("tts_play_state"));
        assertEquals(1, tts.getSpokenTextList().size());
        assertEquals("第1章 标题1 1", at(reader));
    }

    /** Sends the audio focus broadcast the listening book's focus manager sends. */
    private void audioFocus(String change) {
        // The action is a fixed prefix, the change name and a suffix; "losefocus" and "getfocus"
        // are the two used below.
        app.sendBroadcast(new Intent("com.solraren.client.linsteningbook.audiofocusManager." + change + "_bplusc"));
    }

    @Test
    public void readAloudPausesWhileTheAudioFocusIsLostAndResumesWhenItReturns() throws Exception {
        LocalBookReader reader = openText(2);
        startReadAloud(reader);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        String page = tts.getLastSpokenText();
        untilSpeaking(reader);

        // Losing focus gives state "3"; getting it back speaks the same page again.
        audioFocus("losefocus");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", reader.speechSynthesizer.getParameter("tts_play_state"));

        audioFocus("getfocus");
        untilSpeaking(reader);
        assertEquals(page, tts.getLastSpokenText());

        // paused by the user before the focus goes: it stays paused when the focus comes back
        ttsButton(reader, com.solraren.client.R.string.reader_tts_pause);
        audioFocus("losefocus");
        shadowOf(Looper.getMainLooper()).idle();
        audioFocus("getfocus");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", reader.speechSynthesizer.getParameter("tts_play_state"));
        assertTrue(reader.ttsPaused);
    }

    /** A book file on the shelf, recorded as a local import records it (ShelfScanCallback). */
    private static BookInfo imported(File file) {
        DownloadInfo info = new DownloadInfo();
        // status, path and file path all hold the file's path, and the content type comes from the
        // name. The record is saved in DownloadStore before the book is opened, and the returned
        // BookInfo has no contentId.
        info.setStatus(file.getPath());
        info.setPath(file.getPath());
        info.setFilePath(file.getPath());
        info.setContentType(BookTypeUtil.getFileType(file.getPath()));
        DownloadStore.getInstance().save(info);
        return book(file, null);
    }

    /** Opens the book from the shelf, moves to the second chapter's second page and leaves. */
    private void readAndLeave(BookInfo book) throws Exception {
        LocalBookReader reader = openFromShelf(book, false);
        // The next chapter plus one press put the reader at the second chapter's page 2. Leaving
        // through pause, stop and destroy must save that position for the next openFromShelf.
        reader.turnToNextChapter();
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        controller.pause().stop().destroy();
    }

    @Test
    public void theReadingPositionIsSavedOnLeavingAndOpenedAgain() throws Exception {
        BookInfo text = imported(BookFiles.txt("novel.txt", BookFiles.chapters(3, 40), "UTF-8"));
        readAndLeave(text);
        LocalBookReader reader = openFromShelf(text, false);
        // The text book reopens where it was left; the EPUB, whose NCX labels are "一" and "二",
        // reopens at "二 2".
        assertEquals("第2章 标题2 2", at(reader));

        BookInfo epub = imported(BookFiles.epub("story.epub", "故事", new String[] {"一", "二"},
                new String[] {BookFiles.paragraphs("一", 40), BookFiles.paragraphs("二", 40)}));
        readAndLeave(epub);
        reader = openFromShelf(epub, false);
        assertEquals("二 2", at(reader));
    }

    @Test
    public void aPresetBookOffersTheWholeBookAtItsEndAndLeavesRecentReadingWhenDeleted() throws Exception {
        File file = BookFiles.txt("gift.txt", BookFiles.chapters(1, 20), "UTF-8");
        // A preset book's record: its path equals the book's contentId, its extraInfo holds
        // isPreSetBook=1, and it carries the name the bookmark takes.
        DownloadInfo record = new DownloadInfo();
        record.setPath("preset01");
        record.setFilePath(file.getPath());
        record.setBookName("赠书");
        record.setExtraInfo("isPreSetBook=1");
        DownloadStore.getInstance().save(record);
        BookInfo book = book(file, "preset01");
        book.bookName = "赠书";
        book.presetFlag = true;

        LocalBookReader reader = openFromShelf(book, true);
        // Presses to the last page, then once more past it, which shows the fragment tagged
        // "preset".
        while (!reader.pageLoader.isLastPage()) {
            press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("preset"));

        // Pausing writes a bookmark under the contentId with the book's name; the delete broadcast
        // carrying that CONTENT_ID_TAG removes it.
        controller.pause();
        assertEquals("赠书", SystemBookmarkManager.getInstance().findByKey("preset01").getContentName());
        app.sendBroadcast(new Intent("action_preset_book_delcom.solraren.client").putExtra("CONTENT_ID_TAG", "preset01"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SystemBookmarkManager.getInstance().findByKey("preset01"));
    }

    @Test
    public void backClosesTheToolsBarThenTheBookBackToItsPlaceOnTheShelf() throws Exception {
        File file = BookFiles.txt("novel.txt", BookFiles.chapters(1, 20), "UTF-8");
        LocalBookReader reader = openFromShelf(imported(file), false);

        tool(reader, ChapterLoadResult.PROGRESSBUTTON);
        // The first BACK only hides the tools bar; the second finishes the reader.
        press(reader, KeyEvent.KEYCODE_BACK);
        assertTrue(reader.toolsBar.isHidden());
        assertTrue(!reader.isFinishing());
        press(reader, KeyEvent.KEYCODE_BACK);

        assertTrue(reader.isFinishing());
        // Finishing starts BookOpenAnimation with the cover rectangle openFromShelf set, the
        // book's path, and the flag that updates its shelf item.
        Intent back = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookOpenAnimation.class.getName(), back.getComponent().getClassName());
        assertArrayEquals(new int[] {10, 20, 110, 160}, back.getIntArrayExtra("bookshelf_item_location"));
        assertEquals(file.getPath(), back.getStringExtra(LocalBookReader.filePathKey));
        assertTrue(back.getBooleanExtra("need_update_shelf_item", false));
    }
}
