/*
 * Sets up and tears down what the account-screen tests share. The constructor first clears the
 * static state an earlier test may have left, then sends every AsyncTask started afterwards into
 * heldTasks, starts a ContentServer, installs AppHost on the Robolectric application and opens
 * TestDatabase. stop() undoes these steps in reverse order, after settle() has let pending
 * requests reach the server. Each test builds one instance in @Before and calls stop() in @After.
 * waitUntil drives the main looper and AppHost until a condition holds, and signIn, next, type and
 * click drive the screens through their views by id.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.login.AuthenticateXmlParser;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.solraren.server.AppHost;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Test support for the sign-in and account screens (and the other tests that sign in): the
 * content-server stand-in, the app's services, a fresh database, and the statics the sign-in and
 * the screens keep between tests.
 */
public final class AccountScreens {

    /**
     * The Robolectric application that AppHost is installed on; tests pass it to LoginModel,
     * intents and shadows.
     */
    public final Application app;
    public final ContentServer server;

    /**
     * The AsyncTasks started meanwhile. What follows a sign-in starts some for the main screen
     * (daily sign-in info, monthly books, recommendations, user data), which report to
     * LocalMainActivity; the main screen does not run in these tests, so they are kept, not run.
     */
    final List<Runnable> heldTasks = new ArrayList<Runnable>();

    /**
     * Statics are cleared before anything starts, so a test can't pick up a sign-in, an activity
     * or a dialog record from the previous test. The executor is overridden before any sign-in
     * code runs, so every task started from here on is collected rather than run.
     */
    public AccountScreens() throws Exception {
        resetStatics();
        // Each AsyncTask the code under test starts is only added to heldTasks; nothing in this
        // class ever runs them.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        TestDatabase.open();
    }

    /**
     * Order matters here. settle() runs first, while the server still listens, so no late request
     * goes to the real host. AppHost is removed before the server stops, the AsyncTask executor is
     * restored, and the statics are cleared again for whatever runs next in the same JVM.
     */
    public void stop() throws Exception {
        settle();
        AppHost.uninstall();
        server.stop();
        ShadowPausedAsyncTask.reset();
        resetStatics();
    }

    /**
     * Returns every static that the sign-in flow and the account screens hold to its starting
     * value: private fields go through set() by reflection and visible ones are assigned directly.
     * loginType becomes -1 and loggedIn becomes false, so LoginModel starts signed out. If one of
     * these fields is renamed, getDeclaredField throws NoSuchFieldException and the constructor
     * fails.
     */
    static void resetStatics() throws Exception {
        CMActivity.activityList.clear();
        set(CMActivity.class, "currentActivity", null);
        set(LocalMainActivity.class, "activeInstance", null);
        set(LocalLoginUtil.class, "instance", null);
        set(LoginModel.class, "instance", null);
        set(LoginModel.class, "loginType", -1);
        set(LoginModel.class, "loggedIn", false);
        set(LoginModel.class, "password", null);
        set(LoginModel.class, "dymPwdKey", "");
        set(LoginModel.class, "userId", null);
        AuthenticateXmlParser.instance = null;
        set(LoginHelper.class, "callback", null);
        LoginActivity.currentInstance = null;
        LoginActivity.isVisible = false;
        WLanRegister.encodedUserName = null;
        WLanRegister.password = null;
        ResetPasswordMain.activityInstance = null;
        set(SetNewPassword2Phonenumber.class, "activityInstance", null);
        GetVerifyCode4Reset.instance = null;
        PasswordSecurityQuestionValidate.instance = null;
        SetNewPassword2UserName.currentInstance = null;
        set(com.obletec.bplusc.presenter.SmsVerifyCodePresenter.class, "sessionId", "");
        ((java.util.Set<?>) get(ErrorDialog.class, "showingContexts")).clear();
    }

    /**
     * Reads a static field, private or not, by name; passing null to Field.get works only because
     * the field is static.
     */
    static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field by name; for a primitive field such as loginType, the boxed value is
     * unboxed by Field.set.
     */
    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper and the started services until the condition holds; the replies of the
     * stand-in come from the request queue's thread, so it waits for each next message, 20 s at most.
     */
    public void waitUntil(BooleanSupplier done) {
        // The 20-second deadline is checked only between polls, so a wait can overrun it by about
        // one 200 ms poll plus one idle before the assertion fails and lists the request names the
        // server has seen.
        long end = System.currentTimeMillis() + 20000;
        // Idling once before the first check runs the work already posted, so a condition that
        // holds afterwards returns without a single poll.
        AppHost.idle(app);
        while (!done.getAsBoolean()) {
            assertTrue("timed out; requests received: " + server.received(), System.currentTimeMillis() < end);
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(200);
            // The poll above blocks for up to 200 ms for the next main-looper message, such as a
            // reply posted from the request queue's thread; idling again runs that message and
            // whatever it started before the condition is read again.
            AppHost.idle(app);
        }
    }

    /**
     * Lets the requests still on their way reach the stand-in before it stops (a request sent
     * later would look for the real host): idles the main looper and the request queues' loopers
     * until no new request arrives.
     */
    private void settle() {
        int seen;
        // The loop repeats until one whole pass adds no request. For example, if the count goes
        // from 4 to 6 during a pass, another pass runs, and only a pass that leaves it at 6 ends
        // the loop.
        do {
            seen = server.received().size();
            AppHost.idle(app);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper is skipped because AppHost.idle handles it, and loopers whose
                // thread has ended are skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            AppHost.idle(app);
        } while (seen != server.received().size());
    }

    /** Signs in with the account's password on the sign-in screen. */
    public void signIn(String account) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edittext, account);
        type(login, R.id.login_password_edittext, ContentServer.PASSWORD);
        click(login, R.id.login_button);
        // The sign-in screen finishing marks the end of the sign-in; if it never finishes,
        // waitUntil's timeout assertion fails the test.
        waitUntil(login::isFinishing);
    }

    /** Starts the activity that the given activity started last, as Android would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so calling next twice for the same
        // start fails the second time.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started",
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // The recorded intent is passed on, so the new activity sees the extras its caller put in.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The view at id must be a TextView (an EditText counts); any other view type throws
     * ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test here.
        assertTrue(view.performClick());
    }
}
