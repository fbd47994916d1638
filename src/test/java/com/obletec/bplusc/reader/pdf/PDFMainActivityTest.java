/*
 * Checks the PDF reader activity against a three-page PDF that setUp writes with PDFBox, each page
 * filled with one colour so the page shown can be told apart by its centre pixel. Every test opens
 * the file through open(), which waits until the reader has either built its page adapter or
 * started finishing. It then drives the reader with synthetic taps from tap() and menu clicks from
 * press(). The static pageRenderer is shared by all reader instances, so setUp and tearDown reset
 * it around each test.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.pdf.gallery.PdfPageView;
import com.obletec.bplusc.reader.ui.MainLooperWait;
import com.solraren.client.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/**
 * The PDF reader on a three-page PDF (red, green, blue pages) made by the test: it opens the file
 * through the Foxit calls, turns pages by taps on the page's sides, opens its menu with a tap in
 * the middle, and keeps bookmarks, the page reached, brightness, day or night, zoom and crop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFMainActivityTest {

    /**
     * Each page is filled with one of these colours, in page order, so index 0 is red, 1 green and
     * 2 blue; shownColor compares against them directly.
     */
    private static final int[] PAGE_COLORS = { Color.rgb(200, 0, 0), Color.rgb(0, 160, 0), Color.rgb(0, 0, 200) };

    private Application app;
    private File pdf;

    @Before
    public void setUp() throws Exception {
        // pageRenderer is static and outlives the activities, so a night mode left on by another
        // test would invert the colours compared here.
        PDFMainActivity.pageRenderer.setNightMode(false);
        app = RuntimeEnvironment.getApplication();
        pdf = new File(app.getCacheDir(), "three pages.pdf");
        // The cache directory may not exist yet, and doc.save needs the parent directory to write
        // the file.
        pdf.getParentFile().mkdirs();
        PDDocument doc = new PDDocument();
        for (int color : PAGE_COLORS) {
            // Each page is 200 by 300 points, and the rectangle below covers all of it, so any
            // sampled pixel carries the page colour.
            PDPage page = new PDPage(new PDRectangle(200, 300));
            doc.addPage(page);
            PDPageContentStream content = new PDPageContentStream(doc, page);
            // Android packs the colour as ARGB with alpha 0xFF; java.awt.Color(int) reads only the
            // low 24 RGB bits, so the alpha byte is ignored.
            content.setNonStrokingColor(new java.awt.Color(color));
            content.addRect(0, 0, 200, 300);
            content.fill();
            // The content stream has to be closed before doc.save, or its drawing is not written
            // into the page.
            content.close();
        }
        doc.save(pdf);
        doc.close();
    }

    @After
    public void tearDown() {
        PDFMainActivity.pageRenderer.setNightMode(false);
        // Clears the document the last reader handed to the shared renderer, so the next test
        // starts without it.
        PDFMainActivity.pageRenderer.setDocument(null);
    }

    private PDFMainActivity open(File file) {
        // setup() takes the activity through create, start and resume, with the file path passed
        // as the PATH extra.
        PDFMainActivity reader = Robolectric.buildActivity(PDFMainActivity.class,
                new Intent(app, PDFMainActivity.class).putExtra("PATH", file.getPath())).setup().get();
        // Loading completes later on the main looper; a file that fails to open never gets a
        // pageAdapter, so the wait also ends once the activity is finishing.
        MainLooperWait.until(() -> reader.pageAdapter != null || reader.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** The colour in the middle of the page shown. */
    private static int shownColor(PDFMainActivity reader) {
        Bitmap page = ((PdfPageView) reader.gallery.getSelectedView()).getBitmap();
        // The centre pixel is used because every page is a single colour, and in night mode the
        // pixel is inverted, for example red becomes (55, 255, 255).
        return page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }

    /** A tap on the page at the given share of its width. */
    private static void tap(PDFMainActivity reader, float share) {
        // A share of 0.9 taps the right side (next page), 0.1 the left side (previous page) and
        // 0.5 the middle (menu).
        float x = reader.gallery.getWidth() * share;
        float y = reader.gallery.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Down and up fall at the same point 50 ms apart, so the gallery sees a tap rather than a
        // drag or fling.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        reader.gallery.dispatchTouchEvent(down);
        reader.gallery.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Runs the page turn or menu change the tap queued, so the caller can assert on it
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu or popup button showing the text. */
    private static View button(View root, int text) {
        // Depth-first search that returns the first shown TextView whose text equals the string
        // resource; it returns null when none matches, so press then fails with a
        // NullPointerException.
        String label = root.getContext().getString(text);
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(PDFMainActivity reader, int text) {
        button(reader.rootLayout, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesTurnByTapsOnTheSidesAndTheReaderReopensAtThePageReached() {
        PDFMainActivity reader = open(pdf);
        // Starts on page index 0 (red); two right taps reach index 2 (blue), and one left tap goes
        // back to index 1 (green).
        assertEquals(3, reader.gallery.getCount());
        assertEquals(PAGE_COLORS[0], shownColor(reader));

        tap(reader, 0.9f);
        tap(reader, 0.9f);
        assertEquals(2, reader.gallery.getSelectedItemPosition());
        assertEquals(PAGE_COLORS[2], shownColor(reader));
        tap(reader, 0.1f);
        assertEquals(PAGE_COLORS[1], shownColor(reader));
        // currentPage counts from one, so index 1 reads as page 2.
        assertEquals(2, reader.currentPage);

        PDFMainActivity again = open(pdf);
        // A new reader on the same file opens at index 1, the page the first reader left.
        assertEquals(1, again.gallery.getSelectedItemPosition());
        assertEquals(PAGE_COLORS[1], shownColor(again));
    }

    @Test
    public void aBookmarkedPageIsListedInTheCatalogueWhichTurnsToIt() {
        PDFMainActivity reader = open(pdf);
        // Turns to index 1 and then opens the menu with a middle tap, so the bookmark below is set
        // on that page.
        tap(reader, 0.9f);
        tap(reader, 0.5f);
        assertTrue(reader.readerMenu.isMenuShowing());

        press(reader, R.string.pdf_menu_bookmark);
        assertTrue(reader.bookmarkManager.hasBookmark(1));
        press(reader, R.string.pdf_menu_progress);
        press(reader, R.string.pdf_progress_next);
        // The progress panel's next button moves from index 1 to 2, so the catalogue click below
        // has a page to return from.
        assertEquals(2, reader.gallery.getSelectedItemPosition());

        press(reader, R.string.pdf_menu_catalog);
        AlertDialog catalogue = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, catalogue.getListView().getCount());
        // The entry is labelled with the one-based page number, 2, for the bookmark at index 1.
        assertEquals(app.getString(R.string.pdf_bookmark_page, 2), catalogue.getListView().getAdapter().getItem(0));
        shadowOf(catalogue).clickOnItem(0);
        assertEquals(1, reader.gallery.getSelectedItemPosition());

        // The bookmark stays with the file.
        assertTrue(open(pdf).bookmarkManager.hasBookmark(1));
    }

    @Test
    public void brightnessAndNightModeSetTheWindowAndThePages() {
        PDFMainActivity reader = open(pdf);
        tap(reader, 0.5f);

        press(reader, R.string.pdf_menu_bright);
        // The seek bar is the second child of the brightness panel; a progress of 128 sets
        // screenBrightness to 128/255, about 0.502.
        SeekBar bright = (SeekBar) ((ViewGroup) reader.brightSettingView).getChildAt(1);
        shadowOf(bright).getOnSeekBarChangeListener().onProgressChanged(bright, 128, true);
        assertEquals(128 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        press(reader, R.string.pdf_menu_night);
        // Night mode sets the window brightness to 30/255 and swaps the menu label from night to
        // day.
        assertEquals(30 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(reader.isDayMode);
        assertNotNull(button(reader.rootLayout, R.string.pdf_menu_day));
        // The page shown is drawn again, in inverted colours: red (200, 0, 0) becomes (55, 255, 255).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.rgb(55, 255, 255), shownColor(reader));
        tap(reader, 0.9f);
        // After a right tap the green page (0, 160, 0) is drawn inverted as (255, 95, 255).
        assertEquals(Color.rgb(255, 95, 255), shownColor(reader));

        press(reader, R.string.pdf_menu_day);
        // Day mode puts the window brightness back to full, 1.0.
        assertEquals(1f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(reader.isDayMode);
    }

    @Test
    public void zoomEnlargesThePageAndCropShowsTheChosenPartOfEveryPage() {
        PDFMainActivity reader = open(pdf);
        tap(reader, 0.5f);

        press(reader, R.string.pdf_menu_zoom);
        // The zoom reset button shows up only after zooming has been applied, so the scale is read
        // after waiting for it.
        MainLooperWait.until(() -> button(reader.rootLayout, R.string.pdf_menu_zoom_reset) != null);
        assertEquals(5.0f, reader.getCurrentScale(), 0f);

        press(reader, R.string.pdf_menu_crop);
        // Starting crop drops the zoom back to 1.0 and shows one overlay on the selected page.
        assertEquals(1.0f, reader.getCurrentScale(), 0f);
        assertEquals(ViewMode.CROPING, reader.viewMode);
        PdfPageView page = (PdfPageView) reader.gallery.getSelectedView();
        assertEquals(1, page.overlays.size());
        int fullWidth = page.getBitmap().getWidth();

        press(reader, R.string.button_confirm);

        assertTrue(reader.isCropped);
        assertEquals(ViewMode.GALLERY, reader.viewMode);
        // The pages are drawn again from the chosen part, enlarged to the gallery's width.
        tap(reader, 0.9f);
        Bitmap cropped = ((PdfPageView) reader.gallery.getSelectedView()).getBitmap();
        // A cropped page is drawn at the same bitmap width as the full page, and its centre on
        // index 1 is still green.
        assertEquals(fullWidth, cropped.getWidth());
        assertEquals(PAGE_COLORS[1], shownColor(reader));
    }

    @Test
    public void aFileThatIsNoPdfClosesTheReaderAndTheExitButtonClosesIt() throws Exception {
        // Text saved under a .pdf name, so only the content, not the extension, makes it fail to
        // open.
        File text = new File(app.getCacheDir(), "notes.pdf");
        FileOutputStream out = new FileOutputStream(text);
        out.write("not a pdf".getBytes("UTF-8"));
        out.close();

        PDFMainActivity broken = open(text);
        // open() returns as soon as the reader starts finishing, and the failure is reported by a
        // toast.
        assertTrue(broken.isFinishing());
        assertEquals(app.getString(R.string.open_pdf_failed), ShadowToast.getTextOfLatestToast());

        PDFMainActivity reader = open(pdf);
        tap(reader, 0.5f);
        press(reader, R.string.pdf_menu_exit);
        assertTrue(reader.isFinishing());
    }
}
