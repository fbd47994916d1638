/*
 * Checks the online reader's display settings through ReaderScreen, which starts the reader
 * environment in setUp and stops it in tearDown. Each change is made as a user would: open a panel
 * with screen.click, click a tagged item in displaySettingView, or move a seek bar. Each is then
 * checked in up to three places: AppConfig for what is kept, private fields of the HtmlViewer
 * singleton read by reflection for what the layout uses, and the page shown, compared by identity
 * to prove a new layout. Leaving and reopening the book shows whether a setting persists.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextPaint;
import android.widget.SeekBar;

import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.ui.pageflip.AnimationType;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.content.BookNoteContent;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The online reader's display settings: the tools bar's font, brightness and progress panels. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderDisplayTest {

    /**
     * A book the server serves without purchase. Chapter 1 is opened in every test.
     */
    private static final String BOOK = ContentServer.FREE_BOOK;

    private ReaderScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = ReaderScreen.start();
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
    }

    /** A setting of the layout engine that lays the pages out. */
    private static Object engine(String setting) throws Exception {
        // The name must match the declared field exactly, or NoSuchFieldException fails the test.
        // The value is read from the instance HtmlViewer.getIntance returns.
        Field field = HtmlViewer.class.getDeclaredField(setting);
        field.setAccessible(true);
        return field.get(HtmlViewer.getIntance());
    }

    private static float textSize() throws Exception {
        return ((TextPaint) engine("textPaint")).getTextSize();
    }

    private void choose(BookReader reader, ChapterLoadResult item) {
        // Items are found by their ChapterLoadResult tag. settle lets the relayout the click
        // triggers finish before anything is asserted.
        reader.displaySettingView.findViewWithTag(item).performClick();
        screen.settle();
    }

    @Test
    public void aBiggerFontKeptLooseLinesAndWiderMarginsLayThePageOutAgain() throws Exception {
        BookReader reader = screen.open(BOOK, 1);
        // Opens the panel that holds the font, format and flip items used by choose.
        screen.click(ChapterLoadResult.FONTSIZE);
        // Size and page are captured before the change, to compare against after it.
        float size = textSize();
        BookNoteContent before = screen.shownPage();

        // The stored font style is compared, not the text size alone, to show the bigger font was
        // kept as well as applied.
        int stored = AppConfig.getFontStyle();
        choose(reader, ChapterLoadResult.INCREASEBUTTON);
        assertTrue(textSize() > size);
        assertTrue("kept", AppConfig.getFontStyle() > stored);
        // assertNotSame compares identity, so a fresh page object proves the page was laid out
        // again.
        assertNotSame("laid out again", before, screen.shownPage());
        assertTrue(screen.shownText().contains("chapter 1, paragraph 1"));

        before = screen.shownPage();
        choose(reader, ChapterLoadResult.FORMATLOOSE);
        // The loose format stores a line spacing of 1.54 and a paragraph spacing of 0.6. The
        // engine's multiplier must match the stored ratio.
        assertEquals(1.54f, AppConfig.getLineSpacingRatio(), 0.001f);
        assertEquals(0.6f, AppConfig.getParagraphSpacing(), 0.001f);
        assertEquals(1.54f, (Float) engine("lineSpacingMultiplier"), 0.001f);
        assertNotSame("laid out again", before, screen.shownPage());

        // the user-defined format: the side margins at their widest
        choose(reader, ChapterLoadResult.FORMATUSERDEFINED);
        // The engine's left margin before the change, to compare against the widest setting.
        int margin = (Integer) engine("marginLeft");
        SeekBar bar = reader.readerSettingsPanel.marginBar;
        bar.setProgress(100);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // as a released touch would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        screen.settle();
        // The expected margin comes from the same converter the panel uses, given 3 and progress
        // 100, so the test does not fix the number itself.
        float widest = ReaderSeekBarController.toValue(reader, 3, 100);
        assertEquals(widest, AppConfig.getHorizontalSpace(), 0.001f);
        assertTrue((Integer) engine("marginLeft") > margin);
    }

    @Test
    public void aThemeAndNightModeColourThePageAndAreKept() throws Exception {
        BookReader reader = screen.open(BOOK, 1);
        screen.click(ChapterLoadResult.FONTSIZE);
        choose(reader, ChapterLoadResult.THEMEGREEN);
        assertEquals(1, reader.contentView.currentTheme);
        assertEquals(1, AppConfig.getThemeIndex());

        screen.click(ChapterLoadResult.PROGRESSBUTTON);
        reader.progressView.dayNightButton.performClick();
        screen.drawFlip();
        assertTrue(AppConfig.isNightMode());
        assertEquals(5, reader.contentView.currentTheme);
        assertTrue(screen.shownText().contains("chapter 1, paragraph 1"));
        screen.leave();

        BookReader again = screen.open(BOOK, 1);
        assertEquals("night mode is kept", 5, again.contentView.currentTheme);
        screen.click(ChapterLoadResult.PROGRESSBUTTON);
        again.progressView.dayNightButton.performClick();
        screen.drawFlip();
        assertFalse(AppConfig.isNightMode());
        assertEquals("the day theme chosen comes back", 1, again.contentView.currentTheme);
    }

    @Test
    public void brightnessAndTheFlipAnimationAreAppliedAndKept() throws Exception {
        BookReader reader = screen.open(BOOK, 1);
        screen.click(ChapterLoadResult.BRIGHTBUTTON);
        SeekBar bar = (SeekBar) reader.lightSettingView.getChildAt(0);
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 100 is kept as 130, and the window brightness is 130 / 255, about 0.51.
        assertEquals(130 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(130, AppConfig.getBrightness());

        screen.click(ChapterLoadResult.FONTSIZE);
        choose(reader, ChapterLoadResult.FLIPNONE);
        // Read from the page flip widget by reflection, since the test reaches no other view of
        // it.
        assertEquals(AnimationType.ANIM_NONE, flipType(reader));
        screen.leave();

        BookReader again = screen.open(BOOK, 1);
        assertEquals("the flip animation is kept", AnimationType.ANIM_NONE, flipType(again));
    }

    private static AnimationType flipType(BookReader reader) throws Exception {
        // The field name must match PageFlipWidget's declared field exactly.
        Field type = com.neusoft.reader.ui.pageflip.PageFlipWidget.class.getDeclaredField("animationType");
        type.setAccessible(true);
        return (AnimationType) type.get(reader.pageFlipWidget);
    }
}
