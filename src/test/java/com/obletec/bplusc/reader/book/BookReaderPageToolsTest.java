/*
 * Checks what the online reader offers over the page: the share dialog and its targets, notes made
 * on a text selection, and the guide shown over the first book. Tests drive the reader built by
 * ReaderScreen with clicks and with raw touch events dispatched to it. pointOf turns a text offset
 * of the laid-out page into screen coordinates, so a selection can be dragged over an exact
 * paragraph. The QR code page's bitmap is decoded back with the ZXing QRCodeReader and compared
 * with the share text the reader passed. Notes are checked on the page, in the reader after
 * reopening, and in the contents list.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ProgressDialog2;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.ui.share.ShareQRCodeActivity;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What the online reader offers over the page: the share dialog, notes on a selection, the guide. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderPageToolsTest {

    private ReaderScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = ReaderScreen.start();
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
    }

    @Test
    public void theShareDialogSharesByMessageAndQrCodeAndSaysWeChatIsNotThere() throws Exception {
        // signed in, the dialog asks for the book's F-code
        screen.signIn();
        BookReader reader = screen.open(ContentServer.FREE_BOOK, 1);
        screen.click(ChapterLoadResult.SHAREBUTTON);
        // The share dialog is kept in subscribeDialog.
        Dialog share = reader.subscribeDialog;
        assertTrue(share.isShowing());

        share.findViewById(R.id.share_to_wx).performClick();
        // The share_to_wx row only shows a not-supported toast and starts nothing.
        assertEquals(reader.getString(R.string.share_not_support_text), ShadowToast.getTextOfLatestToast());

        // the message names the book, or the F-code the server gives for it
        share.findViewById(R.id.recomm_to_friend).performClick();
        Intent sms = shadowOf(reader).getNextStartedActivity();
        assertEquals(ShareSMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("The Quiet Harbour", sms.getStringExtra(ReaderIntentKeys.KEY_SOURCE_NAME));
        assertFalse(sms.getStringExtra(ReaderIntentKeys.KEY_SHARE_CONTENT).isEmpty());

        // Opened a second time. The F-code is fetched while the dialog is up, so the wait below
        // must pass before the QR row is used.
        screen.click(ChapterLoadResult.SHAREBUTTON);
        // the dialog's F-code has come when its fourth row goes
        View fourthRow = reader.subscribeDialog.findViewById(R.id.share_list_fourth_raw);
        screen.waitFor(() -> fourthRow.getVisibility() == View.GONE);
        reader.subscribeDialog.findViewById(R.id.share_qr_layout).performClick();
        Intent qr = shadowOf(reader).getNextStartedActivity();
        assertEquals(ShareQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // Starting the QR screen also closes the dialog.
        assertFalse(reader.subscribeDialog.isShowing());

        // the page names the book that the reader hands as the source, and shows the share text as a QR code
        ShareQRCodeActivity page = Robolectric.buildActivity(ShareQRCodeActivity.class, qr).setup().get();
        assertEquals("The Quiet Harbour", ((TextView) page.findViewById(R.id.share_qrcode_book_name)).getText().toString());
        String content = qr.getStringExtra(ReaderIntentKeys.KEY_SHARE_CONTENT);
        // The share text is the share_my_fcode_content string filled with "FC" followed by the
        // book id, the F-code this server gives.
        assertEquals(reader.getString(R.string.share_my_fcode_content, "FC" + ContentServer.FREE_BOOK), content);
        Bitmap code = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.share_qrcode_image)).getDrawable()).getBitmap();
        assertEquals(content, decode(code));
    }

    private static String decode(Bitmap code) throws Exception {
        // The bitmap's ARGB pixels are copied row by row, with a stride of width, into one array
        // for RGBLuminanceSource. The QR reader throws if it finds no code.
        int width = code.getWidth();
        int height = code.getHeight();
        int[] pixels = new int[width * height];
        code.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** A point on the page's text where the character at the offset lies. */
    private static int[] pointOf(MebPageEntry entry, int offset) {
        // Scans every column from 0 to 319 on every second row from 0 to 468, and returns the
        // first point whose offset matches. That is up to 235 × 320 lookups, and an AssertionError
        // if no point has the offset.
        for (int y = 0; y < 470; y += 2) {
            for (int x = 0; x < 320; x++) {
                if (entry.getOffsetAt(x, y) == offset) {
                    return new int[] { x, y };
                }
            }
        }
        throw new AssertionError("no point for offset " + offset);
    }

    private void touch(int action, int[] at, long downTime) {
        // Events of one gesture share downTime while eventTime is taken now. Meta state is 0.
        screen.reader.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0));
    }

    @Test
    public void aNoteIsKeptOnASelectionShownOnThePageAndInTheListAndRemovedFromTheList() {
        screen.signIn();
        BookReader reader = screen.open(ContentServer.FREE_BOOK, 1);
        MebPageEntry entry = reader.currentPage.getPageEntry();
        String paragraph = "The Quiet Harbour, chapter 1, paragraph 1: the lamps were lit along the harbour wall one by one.";
        // The index within the shown text is turned into a page offset by adding the entry's own
        // starting offset.
        int from = screen.shownText().indexOf(paragraph);
        int[] start = pointOf(entry, entry.getOffset() + from);
        // The point of the offset just past the paragraph's last character, so the drag covers the
        // whole paragraph.
        int[] end = pointOf(entry, entry.getOffset() + from + paragraph.length());

        // a long press on the text starts a selection
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, start, down);
        // Holding the press down for one second of looper time, before lifting, is what makes it a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, start, down);
        assertTrue(reader.isSelectionMode);
        // the finger then goes from the paragraph's first letter to its last
        down = SystemClock.uptimeMillis();
        // A new gesture with its own down time. It starts on the first letter and drags to the end
        // point.
        touch(MotionEvent.ACTION_DOWN, start, down);
        touch(MotionEvent.ACTION_MOVE, end, down);
        touch(MotionEvent.ACTION_UP, end, down);
        assertEquals(paragraph, reader.contentView.getSelectedText().trim());

        ReaderScreen.buttonWithText(reader.contentView, reader.getString(R.string.reader_share_note)).performClick();
        // Saving the note ends selection mode and keeps one note holding the selected paragraph.
        assertFalse(reader.isSelectionMode);
        assertEquals(1, reader.getNotes().size());
        assertEquals(paragraph, ((BookNote) reader.getNotes().get(0)).getContent().trim());
        assertTrue("underlined on the page", screen.shownPage().getPageEntry().hasFillExtraAnt());

        // the note is kept with the account: the book opened again loads it
        screen.leave();
        BookReader reopened = screen.open(ContentServer.FREE_BOOK, 1);
        // Notes load asynchronously when the book is reopened, so the test waits until exactly one
        // is there.
        screen.waitFor(() -> reopened.getNotes() != null && reopened.getNotes().size() == 1);
        reader = reopened;
        assertEquals(paragraph, ((BookNote) reader.getNotes().get(0)).getContent().trim());

        screen.click(ChapterLoadResult.CONTENTSBUTTON);
        ReaderScreen.buttonWithText(reader.chapterListView, reader.getString(R.string.reader_list_notes)).performClick();
        // The notes list is taken as child 3 of the chapter list view.
        ListView list = (ListView) reader.chapterListView.getChildAt(3);
        assertEquals(paragraph, list.getAdapter().getItem(0).toString().trim());

        // a long press on the note in the list removes it from the book
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(0, reader.getNotes().size());
        // After reselecting "1", the list's adapter must be empty too, not only the reader's
        // notes.
        reader.chapterListView.select("1");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theReadingGuideShowsOverTheFirstBookOpenedOnly() {
        screen.open(ContentServer.FREE_BOOK, 1);
        Dialog guide = ShadowDialog.getLatestDialog();
        // The guide is a ProgressDialog2 and is the latest dialog shown.
        assertTrue(guide instanceof ProgressDialog2);
        assertTrue(guide.isShowing());
        guide.getWindow().getDecorView().findViewById(android.R.id.content);
        screen.leave();
        // Resetting makes getLatestDialog return null unless a new dialog is shown.
        ShadowDialog.reset();

        // A second opening of the same book, at chapter 2, shows no guide.
        screen.open(ContentServer.FREE_BOOK, 2);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
