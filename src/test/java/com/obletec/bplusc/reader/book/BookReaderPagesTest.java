/*
 * Checks what the online reader draws after a user's taps, key presses, bar drags and chapter-list
 * picks on the ContentServer's free book. Each test opens a chapter through ReaderScreen, which
 * holds the activity controller and the server for that test. It then acts and reads back the page
 * in the current page buffer through shownPage and shownText. setUp's start must come before any
 * open, and tearDown's stop clears the shared singletons so that no test sees another's reader,
 * sign-in or settings.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;

import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The online reader: a book opened from its intent, its pages turned, its chapters reached. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderPagesTest {

    /**
     * The book every test here reads; ContentServer.chapterId(BOOK, n) gives its chapter ids, with
     * n counted from 1.
     */
    private static final String BOOK = ContentServer.FREE_BOOK;

    /**
     * Made new in setUp; holds the reader that open starts, which forward, back, click and settle
     * then act on.
     */
    private ReaderScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = ReaderScreen.start();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the activity if it is still alive and clears the static state, so the next
        // test's start finds no leftover reader.
        screen.stop();
    }

    @Test
    public void opensTheChapterItsIntentNamesLaidOutAndDrawn() {
        BookReader reader = screen.open(BOOK, 2);

        // The first request the server logs must be getChapterInfo2, so opening sends this request
        // before any other.
        assertEquals("getChapterInfo2", screen.server.received().get(0));
        assertEquals(ContentServer.chapterId(BOOK, 2), screen.shownPage().getChapterId());
        // The title line followed by paragraph 1 shows the reader opened at the start of the
        // chapter.
        assertTrue(screen.shownText(), screen.shownText().startsWith("Chapter 2\nThe Quiet Harbour, chapter 2, paragraph 1"));
        // The page the reader tracks as current equals the one in the current page buffer, so what
        // it tracks is what is drawn.
        assertEquals(reader.currentPage, screen.shownPage());
    }

    @Test
    public void pagesTurnForwardAndBackAcrossTheEndOfAChapter() {
        screen.open(BOOK, 1);

        screen.forward();
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 2"));
        // From paragraph 1 the forward taps go to paragraph 2, then 3, then chapter 2's first
        // page; the last tap crosses the chapter end, and forward's settle waits for chapter 2 to
        // load.
        screen.forward();
        screen.forward();
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 2, paragraph 1"));
        // Going back from chapter 2's first page lands on chapter 1's last page, paragraph 3, not
        // its first page.
        screen.back();
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 3"));
        screen.back();
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 2"));
    }

    @Test
    public void theVolumeKeysTurnPagesWhileTheirSettingIsOn() {
        BookReader reader = screen.open(BOOK, 1);

        AppConfig.setVolumeKeyFlip(false);
        // With the setting off, a volume-down press leaves the page on paragraph 1.
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 1"));
        // Switched on between presses, the setting applies to the next key without reopening the
        // reader: down turns forward and up turns back.
        AppConfig.setVolumeKeyFlip(true);
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 2"));
        press(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 1"));
    }

    /**
     * A screen so small that a chapter's first part (of three) takes two pages: its title, then its
     * text; the parts not yet laid out count two pages each, so the first page is 1 of 6.
     */
    @Test
    @Config(qualifiers = "w80dp-h150dp")
    public void theProgressBarJumpsWithinTheChapterAndItsButtonsToTheNextAndPreviousChapters() {
        BookReader reader = screen.open(BOOK, 1);
        assertEquals("Chapter 1\n", screen.shownText());

        // The progress button shows the progress view, whose bar gives the position within the
        // chapter.
        screen.click(ChapterLoadResult.PROGRESSBUTTON);
        SeekBar bar = reader.progressView.progressBar;
        assertTrue(reader.progressView.isShown());
        // 17 is page 1 of 6 on a bar running to 100: 100 / 6 is about 16.7, rounded to 17.
        assertEquals(17, bar.getProgress());
        // Halfway lands in paragraph 2 and the end of the bar in paragraph 3, so the bar moves
        // only within chapter 1.
        drag(bar, 50);
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 2"));
        drag(bar, 100);
        assertTrue(screen.shownText(), screen.shownText().contains("chapter 1, paragraph 3"));

        // The next and previous buttons change the chapter; settle waits for the new chapter to
        // load before the buffer is read.
        reader.progressView.nextButton.performClick();
        screen.settle();
        assertEquals(ContentServer.chapterId(BOOK, 2), screen.shownPage().getChapterId());
        reader.progressView.prevButton.performClick();
        screen.settle();
        assertEquals(ContentServer.chapterId(BOOK, 1), screen.shownPage().getChapterId());
        // Going back a chapter opens it at its first page, the title, not at the place the reader
        // left.
        assertEquals("Chapter 1\n", screen.shownText());
    }

    @Test
    public void theChapterListOpensTheChapterChosen() {
        BookReader reader = screen.open(BOOK, 1);

        screen.click(ChapterLoadResult.CONTENTSBUTTON);
        // The list is filled from the server, so waitFor runs the looper until the view reports it
        // is loaded.
        screen.waitFor(() -> reader.chapterListView.isLoaded());
        assertEquals(View.VISIBLE, reader.chapterListView.getVisibility());
        ListView list = findList(reader.chapterListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Chapter 3", list.getAdapter().getItem(2));
        // Position 2 with id 2 is the third item, "Chapter 3".
        list.performItemClick(list, 2, 2);

        // Picking a chapter starts the reader again with an intent that names the chapter; the
        // test takes that intent from the shadow.
        Intent chosen = shadowOf(reader).getNextStartedActivity();
        assertEquals(ContentServer.chapterId(BOOK, 3), chosen.getStringExtra("CHAPTER_ID_TAG"));
        // The intent is delivered to the same running reader through newIntent; waitFor then runs
        // until chapter 3 is in the buffer.
        screen.controller.newIntent(chosen);
        screen.waitFor(() -> screen.shownPage().getChapterId().equals(ContentServer.chapterId(BOOK, 3)));
        assertTrue(screen.shownText(), screen.shownText().startsWith("Chapter 3\n"));
    }

    private void drag(SeekBar bar, int progress) {
        // Moves the bar as a finger does: the listener's start and stop calls bracket setProgress,
        // so code run on stop tracking sees the new value, and settle then waits for any load.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        drag.onStopTrackingTouch(bar);
        screen.settle();
    }

    private void press(BookReader reader, int key) {
        // Down then up, both dispatched through the activity as one press; a press only starts a
        // page turn, so drawFlip draws it to its end before settle waits.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        screen.drawFlip();
        screen.settle();
    }

    private static ListView findList(android.view.ViewGroup group) {
        // Searches only the group's direct children and returns the first ListView; a list nested
        // deeper is not found, and the test then fails with "no list".
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }
}
