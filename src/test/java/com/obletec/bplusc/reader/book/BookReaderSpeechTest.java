/*
 * Checks read-aloud in the online reader: starting it from the tools bar, the play, pause, voice
 * and timer choices on its panels, and that it ends when the reader is left. The shadowed
 * TextToSpeech finishes each utterance at once, so after a resume the reader reads from page to
 * page with nothing to wait on but looper runs. Spoken text is read from the last TextToSpeech
 * instance, and the reader's state from speechSynthesizer's "tts_play_state" parameter. The
 * shadow's static state is reset before open and after stop.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/**
 * Read-aloud in the online reader, through the speech stand-in (iFlytek's SpeechSynthesizer handing
 * on to TextToSpeech, whose Robolectric shadow finishes each utterance at once).
 */
@RunWith(RobolectricTestRunner.class)
public class BookReaderSpeechTest {

    private ReaderScreen screen;
    private BookReader reader;

    @Before
    public void setUp() throws Exception {
        screen = ReaderScreen.start();
        // Reset before open, so the last instance and its list of spoken text belong to this test.
        ShadowTextToSpeech.reset();
        reader = screen.open(ContentServer.FREE_BOOK, 1);
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
        ShadowTextToSpeech.reset();
    }

    /** The read-aloud button, then "OK" on the guide shown the first time. */
    private void startReading() {
        screen.click(ChapterLoadResult.TTSBUTTON);
        // Reading starts only after the guide dialog is confirmed; its positive button is taken
        // from the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick();
    }

    private ShadowTextToSpeech speech() {
        // Fetches the newest instance on each call, because a change of voice replaces it.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private String playState() {
        return reader.speechSynthesizer.getParameter("tts_play_state");
    }

    /** Runs the main looper's tasks one by one until the page is being spoken. */
    private void untilSpeaking() {
        // Runs one task at a time, at most 100, so the loop stops as soon as the state reads "2",
        // before later tasks move it on; if 100 tasks pass without that, the assert below fails.
        for (int i = 0; i < 100 && !"2".equals(playState()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("2", playState());
    }

    private void clickPanel(int text) {
        // Finds the panel button by the text it shows, taken from the same string resource.
        ReaderScreen.buttonWithText(reader.ttsMoreView, reader.getString(text)).performClick();
    }

    @Test
    public void readingAloudStartsPausesResumesReadsOnAndStopsOnLeaving() {
        startReading();
        assertTrue(reader.toolsBar.isPanelShown());
        assertTrue(speech().getLastSpokenText(), speech().getLastSpokenText().startsWith("Chapter 1"));

        clickPanel(R.string.reader_tts_pause);
        // The condition is already true, so waitFor only idles the looper and services once before
        // it returns.
        screen.waitFor(() -> true);
        assertEquals("3", playState());
        // Still one utterance: the pause stopped the reader from going on to the next page.
        assertEquals(1, speech().getSpokenTextList().size());
        assertTrue(screen.shownText().contains("chapter 1, paragraph 1"));

        // resumed, it reads on page after page, turning them, to the end of the book
        clickPanel(R.string.reader_tts_play);
        // Each utterance ends at once, so pages turn until chapter 3's last paragraph is spoken;
        // chapter 2's text in the list shows that reading crossed chapter ends.
        screen.waitFor(() -> speech().getLastSpokenText().contains("chapter 3, paragraph 3"));
        assertTrue(speech().getSpokenTextList().toString().contains("chapter 2, paragraph 2"));
        assertTrue(screen.shownText().contains("chapter 3, paragraph 3"));

        // Kept before leaving, to check that destroying the reader shuts down this instance.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        screen.leave();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void aVoiceChosenIsSpokenWithAndKept() {
        startReading();
        untilSpeaking();
        clickPanel(R.string.reader_tts_more);
        // The instance in use before the choice; choosing a voice shuts it down, and a new
        // instance speaks the page again.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        reader.ttsMoreView.findViewWithTag(ChapterLoadResult.VOICE_NET_XIAOLING).performClick();

        assertEquals("xiaoling", reader.speechSynthesizer.getParameter("voice_name"));
        assertTrue(shadowOf(before).isShutdown());
        assertTrue("the page is spoken again with it", speech().getLastSpokenText().contains("chapter 1, paragraph 1"));
        // The choice is stored in AppConfig as voice type 2, so it outlasts this reader.
        assertEquals(2, AppConfig.getVoiceType());
    }

    @Test
    public void theSleepTimerStopsReadingWhenTheTimeIsUp() {
        startReading();
        untilSpeaking();
        clickPanel(R.string.reader_tts_timer);
        ReaderScreen.buttonWithText(reader.ttsTimerView, reader.getString(R.string.reader_tts_minutes, 10)).performClick();
        assertTrue(reader.isTimerActive);

        // idleFor moves the looper's clock forward: after 5 of the 10 minutes reading is still on,
        // and after the full 10 the timer has ended it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(reader.isTimerActive);
        assertTrue("read-aloud is on", reader.hasKeyGate);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(reader.isTimerActive);
        assertFalse("read-aloud is off", reader.hasKeyGate);
        assertEquals("4", playState());
    }
}
