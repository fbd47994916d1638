/*
 * Checks the comment screen: how the intent extras pick comment, printed-book comment or feedback,
 * and which request name reaches the content server. setUp starts a local ContentServer and
 * installs AppHost, and tearDown settles and uninstalls AppHost before the server stops. The
 * static CommentIssue.instance is cleared on both sides, so no screen carries over between tests.
 * A test signs in through AppHost when the request needs an account.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The comment screen: a comment on a book (submitComment), on a printed book (addPhbComment) and
 * feedback without a book (submitFeedback), sent to the content server by the submit button.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentIssueTest {

    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // instance is static, so a screen from an earlier test would still be held here without
        // this reset.
        CommentIssue.instance = null;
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
        CommentIssue.instance = null;
    }

    private CommentIssue open(Intent intent) {
        return Robolectric.buildActivity(CommentIssue.class, intent).setup().get();
    }

    private static void submit(CommentIssue screen, String text) {
        ((EditText) screen.findViewById(R.id.commentissue_info)).setText(text);
        screen.findViewById(R.id.commentissue_issue).performClick();
        // Waits for the screen to finish, which happens only after a send succeeds; the blank-text
        // test therefore clicks the button directly instead.
        MainLooperWait.until(screen::isFinishing);
    }

    /** The book's page on the content server, which lists its comments. */
    private static String bookPage(String contentId) throws Exception {
        // The content id goes into the bid query parameter; the whole response is read into memory
        // and decoded as UTF-8.
        InputStream in = new URL("http://wap.reader.example/rbc/p/content.jsp?vt=3&bid=" + contentId).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void commentOnABookIsPublishedOnItsPage() throws Exception {
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        // With a CONTENTID extra the screen shows the comment title rather than the feedback
        // title.
        CommentIssue screen = open(new Intent(app, CommentIssue.class).putExtra("CONTENTID", ContentServer.FREE_BOOK));
        assertEquals(app.getString(R.string.comment_issue_title),
                ((TextView) screen.findViewById(R.id.titlebar_text)).getText().toString());

        submit(screen, "  A calm and patient story.  ");

        assertEquals(app.getString(R.string.comment_issue_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().contains("submitComment"));
        // The page lists the comment as account, colon and text, with the surrounding spaces of
        // the typed text gone.
        assertTrue(bookPage(ContentServer.FREE_BOOK).contains(ContentServer.ACCOUNT + ": A calm and patient story."));
    }

    @Test
    public void commentOnAPrintedBookGoesAsAPrintedBookComment() throws Exception {
        AppHost.signIn(app, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        // ISPHYBOOK set to true sends the same text as addPhbComment, and submitComment is never
        // requested.
        CommentIssue screen = open(new Intent(app, CommentIssue.class)
                .putExtra("CONTENTID", ContentServer.CHARGED_BOOK).putExtra("ISPHYBOOK", true));

        submit(screen, "Worth buying on paper.");

        assertTrue(server.received().contains("addPhbComment"));
        assertFalse(server.received().contains("submitComment"));
        assertTrue(bookPage(ContentServer.CHARGED_BOOK).contains("Worth buying on paper."));
    }

    @Test
    public void feedbackWithoutABookIsSubmittedAsFeedback() {
        // With no CONTENTID and no sign-in, the screen shows the second title and sends feedback.
        CommentIssue screen = open(new Intent(app, CommentIssue.class));
        assertEquals(app.getString(R.string.comment_issue_title2),
                ((TextView) screen.findViewById(R.id.titlebar_text)).getText().toString());

        submit(screen, "Pages turn slowly.");

        assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The last request the server received names the feedback call.
        assertEquals("submitFeedback", server.received().get(server.received().size() - 1));
    }

    @Test
    public void blankTextIsNotSentAndTypedTextIsOnlyDroppedAfterAsking() {
        CommentIssue screen = open(new Intent(app, CommentIssue.class).putExtra("CONTENTID", ContentServer.FREE_BOOK));
        EditText input = screen.findViewById(R.id.commentissue_info);

        input.setText("   ");
        // Text of only spaces counts as empty: a toast is shown and nothing is sent.
        screen.findViewById(R.id.commentissue_issue).performClick();
        assertEquals(app.getString(R.string.comment_issue_empty), ShadowToast.getTextOfLatestToast());

        input.setText("Half a thought");
        // Back with typed text asks before leaving; the screen stays open while the dialog shows.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.alert_quit_comment),
                ((TextView) ask.findViewById(R.id.DialogText)).getText().toString());

        // Confirming the dialog closes the screen, and the typed text is never sent.
        ask.findViewById(R.id.reader_dialog_positive).performClick();

        assertTrue(screen.isFinishing());
        assertFalse(server.received().contains("submitComment"));
    }
}
