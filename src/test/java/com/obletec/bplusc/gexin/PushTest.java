/*
 * Drives the Getui push path end to end. push() hands a JSON payload to GexinSdkMsgReceiver as a
 * broadcast. startedByThePush waits for the GexinWakeup intent that the receiver starts on another
 * thread. pageOpenedBy runs GexinWakeup and returns the page intent it forwards to
 * LocalMainActivity. serverSettingsArrive sets the server's push switch and waits for the app to
 * follow it; the sign-in tests then watch saveAOIToken and the statistics log line. Every
 * singleton and static flag on this path is reset before and after each test through resetStatics,
 * some by reflection.
 */
package com.obletec.bplusc.gexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.c.a_2;
import com.obletec.bplusc.book.PushStore;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.daoframework.GexinPushInfo;
import com.obletec.bplusc.layout.AccountScreens;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.SimpleWebPage;
import com.solraren.server.ContentServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Getui push: a push the push service delivers to GexinSdkMsgReceiver opens its page through
 * GexinJumpManager and GexinWakeup; the push service runs as the server's setting says; its client
 * id goes to the server (saveAOIToken) after the sign-in, with the push statistics after it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String NEWS_URL = "http://wap.reader.example/rbc/p/news.jsp?id=7";

    private AccountScreens screens;

    @Before
    public void setUp() throws Exception {
        // Run before AccountScreens is built, as well as in tearDown, so the screens start with no
        // singletons left from an earlier test.
        resetStatics();
        screens = new AccountScreens();
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
        resetStatics();
    }

    /**
     * Clears the cached instances of the jump, token and dispatcher managers and of a_2. It also
     * restores the receiver's send flags, the push switch "1" and DeviceInfo.pushStarted to their
     * starting values.
     */
    private static void resetStatics() throws Exception {
        GexinJumpManager.instance = null;
        set(GexinTokenManager.class, "instance", null);
        set(PushDispatcher.class, "instance", null);
        set(a_2.class, "instance", null);
        GexinSdkMsgReceiver.sendPending = false;
        GexinSdkMsgReceiver.sendEnabled = true;
        LocalLoginUtil.pushSwitch = "1";
        DeviceInfo.pushStarted = false;
    }

    /**
     * Writes a static field by reflection, so private fields can be reset too; a wrong name throws
     * NoSuchFieldException and fails setUp.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** One message as the push server sends it: title, text, link and its extra (bType, contentType). */
    private static String message(String bType, String contentType, String title, String url) {
        // Built by concatenation with no escaping, so titles and URLs must not contain quotes. Msg
        // is the title plus ", read on". recommendId is "r" plus the title length, so "Harbour
        // news" gives "r12".
        return "{\"Title\":\"" + title + "\",\"Msg\":\"" + title + ", read on\",\"url\":\"" + url + "\",\"extra\":{"
                + "\"bType\":\"" + bType + "\",\"contentType\":\"" + contentType + "\",\"contentId\":\""
                + ContentServer.FREE_BOOK + "\",\"recommendId\":\"r" + title.length() + "\"}}";
    }

    /** The push service delivers a push: a broadcast to the receiver with the bundle it reads. */
    private void push(String payload) {
        Bundle bundle = new Bundle();
        // The receiver reads both entries from the extras; the payload is sent as UTF-8 bytes, not
        // as a string.
        bundle.putInt("action", 10001);
        bundle.putByteArray("payload", payload.getBytes(StandardCharsets.UTF_8));
        // setClass makes the broadcast explicit, so it is delivered to GexinSdkMsgReceiver.
        screens.app.sendBroadcast(new Intent().setClass(screens.app, GexinSdkMsgReceiver.class).putExtras(bundle));
    }

    /** The screen the push started (on its own thread), as Android starts it. */
    private Intent startedByThePush() {
        // The receiver starts the screen from another thread, so the test polls until an intent
        // appears instead of idling the looper.
        screens.waitUntil(() -> shadowOf(screens.app).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes the intent, so the next push in the same test sees
        // an empty queue.
        Intent wakeup = shadowOf(screens.app).getNextStartedActivity();
        assertEquals(GexinWakeup.class.getName(), wakeup.getComponent().getClassName());
        return wakeup;
    }

    /** Runs GexinWakeup on the intent; the main screen does not run, so it starts it with the page. */
    private Intent pageOpenedBy(Intent wakeup) {
        // setup() runs create, start and resume; by then GexinWakeup must already have finished
        // itself.
        GexinWakeup activity = Robolectric.buildActivity(GexinWakeup.class, wakeup).setup().get();
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalMainActivity.class.getName(), main.getComponent().getClassName());
        // The page intent is carried nested inside the main-screen intent under SMS_wakeupintent.
        return main.getParcelableExtra("SMS_wakeupintent");
    }

    @Test
    public void newsPushOpensItsPageThroughTheMainScreen() {
        push(message("1", "1", "Harbour news", NEWS_URL));

        Intent page = pageOpenedBy(startedByThePush());
        assertEquals(SimpleWebPage.class.getName(), page.getComponent().getClassName());
        assertEquals(NEWS_URL, page.getStringExtra("URL"));
    }

    @Test
    public void pushesOpenTheBookstorePageTheNewspaperOrWaitOnTheShelfByTheirTypes() {
        // a book's abstract: the bookstore's page with the push
        push(message("1", "5", "New book", NEWS_URL));
        Intent page = pageOpenedBy(startedByThePush());
        assertEquals(CommonWebPage.class.getName(), page.getComponent().getClassName());
        assertEquals(NEWS_URL, page.getStringExtra("URL"));
        assertEquals("New book", ((GexinPushInfo) page.getSerializableExtra("GexinItemData")).getTitle());

        // several messages: the newspaper
        push("{\"total\":2,\"messages\":[" + message("1", "1", "Morning", NEWS_URL) + ","
                + message("1", "2", "Evening", NEWS_URL + "8") + "]}");
        page = pageOpenedBy(startedByThePush());
        assertEquals(GexinMulNewsPaperActivity.class.getName(), page.getComponent().getClassName());
        // Both messages travel together as one serializable list.
        assertEquals(2, ((List<?>) page.getSerializableExtra("GexinItemData")).size());

        // a notice for the bookshelf: kept, nothing opens
        push(message("3", "5", "Shelf notice", NEWS_URL));
        // A shelf notice starts nothing, so the test polls PushStore's pending list until the
        // receiver's thread has stored the notice.
        screens.waitUntil(() -> PushStore.getInstance().loadPending().size() == 1);
        assertEquals("Shelf notice", ((GexinPushInfo) PushStore.getInstance().loadPending().get(0)).getTitle());
        // peek, not get, so the check leaves the queue untouched; null means no screen was
        // started.
        assertNull(shadowOf(screens.app).peekNextStartedActivity());
    }

    @Test
    public void newspaperShowsTheMessagesAndATapOpensOne() {
        ArrayList<GexinPushInfo> items = new ArrayList<GexinPushInfo>();
        // Both titles have seven letters, so each item's URL is NEWS_URL with 7 appended, and the
        // check at the end expects exactly that.
        for (String title : new String[] { "Morning", "Evening" }) {
            GexinPushInfo item = new GexinPushInfo();
            item.setTitle(title);
            item.setMsg(title + " edition");
            item.setUrl(NEWS_URL + title.length());
            item.setContentType("1");
            item.setPicType("");
            items.add(item);
        }
        GexinMulNewsPaperActivity paper = Robolectric.buildActivity(GexinMulNewsPaperActivity.class,
                new Intent(screens.app, GexinMulNewsPaperActivity.class).putExtra("GexinItemData", items)).setup().get();

        List<String> texts = new ArrayList<String>();
        // Walks the whole decor view, so the texts come from whatever layout the activity
        // inflated.
        collectTexts(paper.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Morning", "Morning edition", "Evening",
                "Evening edition")));
        View evening = findRow(paper.getWindow().getDecorView(), "Evening");
        // performClick returns true only when a click listener ran, so this also proves the row
        // can be tapped.
        assertTrue(evening.performClick());
        Intent wakeup = shadowOf(screens.app).getNextStartedActivity();
        assertEquals(GexinWakeup.class.getName(), wakeup.getComponent().getClassName());
        assertEquals(SimpleWebPage.class.getName(), pageOpenedBy(wakeup).getComponent().getClassName());
        assertEquals(NEWS_URL + 7, wakeup.getStringExtra("URL"));
    }

    /**
     * Gathers every TextView's text in depth-first layout order; views that are neither TextView
     * nor ViewGroup are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The clickable row that shows the title. */
    private static View findRow(View view, String title) {
        // The view itself is checked before its children, so the outermost clickable view that
        // holds the title wins, a row rather than a text inside it.
        if (view.hasOnClickListeners()) {
            List<String> texts = new ArrayList<String>();
            collectTexts(view, texts);
            if (texts.contains(title)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = findRow(((ViewGroup) view).getChildAt(i), title);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The main screen's request for the server's settings (LocalMainActivity.onCreate). */
    private void serverSettingsArrive(String pushSwitch) {
        // The setting changes on the server first, so the config request below reads the new
        // value.
        screens.server.setting("pub_client_msg_push_switch", pushSwitch);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Counts the requests already received, so the wait below looks only at later ones; an
        // earlier getDescriptions would otherwise satisfy it at once.
        int before = screens.server.received().size();
        LocalLoginUtil.getInstance(screen).requestServerConfig(screen);
        screens.waitUntil(() -> screens.server.received().subList(before, screens.server.received().size())
                .contains("getDescriptions"));
        // Then waits until a_2.a().c(app) is non-null exactly when the switch is "1".
        screens.waitUntil(() -> ("1".equals(pushSwitch)) == (a_2.a().c(screens.app) != null));
    }

    @Test
    public void pushTurnedOffByTheServerSendsNoClientIdWithTheSignIn() {
        serverSettingsArrive("1");
        // pushStarted is set once the switch was "1".
        assertTrue(DeviceInfo.pushStarted);

        // With the switch turned back to "0", the sign-in below still calls saveAOIToken, yet the
        // server ends up with no token.
        serverSettingsArrive("0");
        screens.signIn(ContentServer.ACCOUNT);
        screens.waitUntil(() -> screens.server.received().contains("saveAOIToken"));
        assertNull(screens.server.pushToken(ContentServer.ACCOUNT));
    }

    @Test
    public void clientIdGoesToTheServerAfterTheSignInAndThePushStatisticsAfterIt() {
        serverSettingsArrive("1");
        screens.signIn(ContentServer.ACCOUNT);
        // The token reaches the server after the sign-in, on another thread, hence the poll.
        screens.waitUntil(() -> screens.server.pushToken(ContentServer.ACCOUNT) != null);

        String clientId = a_2.a().c(screens.app).a();
        assertEquals(clientId, screens.server.pushToken(ContentServer.ACCOUNT));
        // the statistics line goes to the push service: time|cid|ptk|token|ctk|imei|source|login type|result|...
        screens.waitUntil(() -> statistics() != null);
        // split takes a regex, so the pipe is escaped. With the layout above, fields[1] is the
        // cid, fields[6] the source and fields[8] the result.
        String[] fields = statistics().split("\\|");
        assertEquals(clientId, fields[1]);
        assertEquals("0", fields[6]);
        assertEquals("0", fields[8]);
    }

    /** The statistics line the push service took, null when none. */
    private static String statistics() {
        // Reads Robolectric's captured log for the GetuiPushManager tag; only DEBUG lines
        // containing " sent: " count, and the first match wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GetuiPushManager")) {
            if (item.type == Log.DEBUG && item.msg.contains(" sent: ")) {
                // Seven is the length of " sent: ", so the substring starts right after it.
                return item.msg.substring(item.msg.indexOf(" sent: ") + 7);
            }
        }
        return null;
    }

    @Test
    public void connectivityChangeSendsTheClientIdTheServerLacks() {
        // signed in before the push service ran: the server refused the placeholder token
        screens.signIn(ContentServer.ACCOUNT);
        // The poll waits for the request itself; the null token then shows that nothing was
        // stored.
        screens.waitUntil(() -> screens.server.received().contains("saveAOIToken"));
        assertNull(screens.server.pushToken(ContentServer.ACCOUNT));

        serverSettingsArrive("1");
        // With the push service now running, the connectivity broadcast leads to another
        // saveAOIToken, this time carrying the client id.
        screens.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screens.waitUntil(() -> screens.server.pushToken(ContentServer.ACCOUNT) != null);

        assertEquals(a_2.a().c(screens.app).a(), screens.server.pushToken(ContentServer.ACCOUNT));
    }
}
