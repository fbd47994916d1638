/*
 * Robolectric tests for the gift screen, run against a locally started content server. They fill
 * in the phone and message fields, press submit, and check the result view, the pay dialog and the
 * product page that the screen starts. Replies reach the main looper from other threads, so each
 * step waits on one of the screen's progress dialogs through MainLooperWait. PresentBook's static
 * context is cleared and the app host installed before every test, and both are undone after
 * pending work has settled.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Gifting a book: the screen asks the content server for the book (getPresentBookInfo), sends the
 * gift to the phone number typed (presentBook) and shows the result; an unpaid sold book offers
 * to pay instead.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentBookTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The static context is cleared before and after each test, so an activity from an earlier
        // test cannot leak into this one.
        PresentBook.context = null;
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
    }

    @After
    public void tearDown() {
        // What the test started is done before the stand-in stops.
        AppHost.settle(app);
        AppHost.uninstall();
        server.stop();
        PresentBook.context = null;
    }

    /**
     * Passes the book id in CONTENT_ID_TAG and returns only once the query progress dialog is
     * gone, that is, after the book request has been answered.
     */
    private PresentBook open(String contentId) {
        PresentBook screen = Robolectric.buildActivity(PresentBook.class,
                new Intent(app, PresentBook.class).putExtra("CONTENT_ID_TAG", contentId)).setup().get();
        MainLooperWait.until(() -> !screen.queryProgressDialog.isShowing());
        return screen;
    }

    /**
     * Fills the phone field and a fixed message, submits, and returns once the gift progress
     * dialog has closed. Callers then check the outcome.
     */
    private static void gift(PresentBook screen, String phone) {
        ((EditText) screen.findViewById(R.id.present_book_msisdn)).setText(phone);
        ((EditText) screen.findViewById(R.id.present_book_message)).setText("For the train");
        screen.findViewById(R.id.present_book_submit).performClick();
        MainLooperWait.until(() -> !screen.presentProgressDialog.isShowing());
    }

    @Test
    public void aBookIsGivenToThePhoneNumberAndBackReturnsToTheForm() throws Exception {
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        PresentBook screen = open(ContentServer.FREE_BOOK);
        TextView result = screen.findViewById(R.id.present_book_result);
        assertEquals("The Quiet Harbour", ((TextView) screen.findViewById(R.id.present_book_name)).getText().toString());

        gift(screen, "13900139000");

        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("Sent The Quiet Harbour to 13900139000", result.getText().toString());

        // The first back press goes from the result to an emptied form, and the second finishes
        // the screen.
        screen.findViewById(R.id.present_book_back).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.present_book_form).getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.present_book_msisdn)).getText().toString());
        screen.findViewById(R.id.present_book_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnpaidSoldBookOffersToPayAndIsGivenOnceTheAccountPaid() throws Exception {
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        PresentBook screen = open(ContentServer.CHARGED_BOOK);

        gift(screen, "13900139000");

        // The account has not paid for the sold book, so the gift does not go through and the
        // latest dialog is the offer to pay.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        assertEquals(app.getString(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay),
                ((TextView) pay.findViewById(R.id.DialogText)).getText().toString());
        pay.findViewById(R.id.reader_dialog_positive).performClick();
        // Confirming starts the product page through the looper. peekNextStartedActivity is used
        // for the wait because it does not consume the intent read next.
        MainLooperWait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterProductRichInfo.class.getName(), product.getComponent().getClassName());
        assertEquals(ContentServer.CHARGED_BOOK, product.getStringExtra("CONTENT_ID_TAG"));
        // the product page is handed the book's product, so its buy button can be pressed
        ChapterProductRichInfo purchase = Robolectric.buildActivity(ChapterProductRichInfo.class, product).setup().get();
        ArrayList<View> buy = new ArrayList<View>();
        purchase.getWindow().getDecorView().findViewsWithText(buy, app.getString(R.string.reader_product_buy),
                View.FIND_VIEWS_WITH_TEXT);
        assertTrue(buy.get(0).isEnabled());
        // While the book is still unpaid, no result is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.present_book_result).getVisibility());

        // Marking the account paid on the server lets the same gift succeed on a second submit.
        server.markPaid(ContentServer.ACCOUNT);
        gift(screen, "13900139000");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.present_book_result).getVisibility());
    }

    @Test
    public void noPhoneNumberSendsNothingAndAnUnknownBookClosesTheScreen() {
        PresentBook screen = open(ContentServer.FREE_BOOK);
        screen.findViewById(R.id.present_book_submit).performClick();
        assertEquals(app.getString(R.string.no_phonenumber), ShadowToast.getTextOfLatestToast());
        // The toast shows and the server received no presentBook request, so an empty phone number
        // stops before any request is made.
        assertTrue(!server.received().contains("presentBook"));

        // The server does not know this id. open still returns after the query dialog closes, and
        // the screen is then finishing.
        PresentBook unknown = open("499999");
        assertTrue(unknown.isFinishing());
    }
}
