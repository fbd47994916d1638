/*
 * Holds helpers shared by the web and search tests. idleUntil waits on the paused main looper for
 * replies posted from request threads. signIn runs the password sign-in end to end, and settle
 * drains every looper before teardown. signOut and setStatic clear static fields through
 * reflection. signIn calls idleUntil and then settle, so a test goes on only after the follow-up
 * requests are answered too.
 */
package com.obletec.bplusc.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.server.ContentServer;

import com.solraren.server.AppHost;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test support for the web, search, bookstore and recently-read tests: waiting on the main looper
 * for replies that other threads post to it, and signing in the way the sign-in screen does.
 */
public final class WebTestHost {

    private WebTestHost() {
    }

    /**
     * Idles the main looper until the condition holds, waiting (at most 20 s in all) for the
     * messages that the request threads post to it.
     */
    public static void idleUntil(BooleanSupplier done) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The 20 s budget is shared by all polls, not granted to each one.
        long end = System.currentTimeMillis() + 20000;
        // One idle up front runs messages already queued, so a condition that is met at once
        // returns without polling.
        main.idle();
        while (!done.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("not done within 20 s");
            }
            // Blocks until a message reaches the head of the queue or the time left runs out; idle
            // then runs what arrived.
            main.poll(left);
            main.idle();
        }
    }

    /**
     * Signs the catalogue's registered account in as the sign-in screen (LoginActivity) does: it
     * keeps the account and password for later automatic sign-ins, then calls
     * LoginModel.userPasswordLogin; waits for LoginModel's answer and returns its what (1 done).
     */
    public static int signIn(Application app) {
        final Message[] answer = new Message[1];
        Handler callback = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept, because the message handed to handleMessage is recycled once it
                // returns.
                answer[0] = Message.obtain(msg);
            }
        };
        AppConfig.setUserName(ContentServer.ACCOUNT);
        AppConfig.setPassword(ContentServer.PASSWORD);
        AppConfig.setDynamicLoginEnabled(false);
        // The account settings are committed before the login call, so LoginModel finds them in
        // place.
        AppConfig.commit();
        LoginModel model = LoginModel.getInstance(app);
        model.setCredentials(ContentServer.ACCOUNT, ContentServer.PASSWORD);
        model.userPasswordLogin(true, callback, LoginModel.getDymPwdKey(), ContentServer.PASSWORD);
        idleUntil(() -> answer[0] != null);
        // the requests that follow a sign-in come back before the test goes on
        settle(app);
        return answer[0].what;
    }

    /**
     * Lets the app finish what it has in hand: idles the main looper, the started services and
     * the app's other looper threads (the request queues) in turn until all are quiet, so no reply
     * reaches a later test. Call it before the stand-in stops.
     */
    public static void settle(Application app) {
        // Eight rounds let work that one looper posts to another run on a later pass; the last
        // AppHost.idle picks up what the final pass left.
        for (int round = 0; round < 8; round++) {
            AppHost.idle(app);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper is left to AppHost.idle, and loopers whose threads have ended
                // are skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        AppHost.idle(app);
    }

    /** Forgets the sign-in that LoginModel keeps in statics between tests. */
    public static void signOut() {
        setStatic(LoginModel.class, "instance", null);
        setStatic(LoginModel.class, "loggedIn", false);
        setStatic(LoginModel.class, "loginType", -1);
    }

    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver sets the static field. A missing or renamed field surfaces as
            // IllegalStateException instead of being ignored.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
