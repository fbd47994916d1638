/*
 * Drives binding a phone number to the signed-in account end to end under Robolectric, against a
 * ContentServer started for each test. setUp resets storage paths and static sign-in state by
 * reflection, starts the server, installs AppHost on the application and opens TestDatabase.
 * tearDown settles AppHost before uninstalling it and stopping the server, then resets the same
 * statics so no sign-in leaks into the next test. openBindScreen is the shared path: main screen,
 * password sign-in, pay account screen, then the bind screen built from the intent the pay screen
 * started. Each test then types and clicks, and waits on the main looper until the server's
 * received request names or the latest toast show the outcome.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.TestDatabase;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.reader.ui.MainLooperWait;
import com.obletec.bplusc.reader.ui.PayAccountManagerActivity;
import com.obletec.bplusc.util.StoragePaths;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The pay account screen and binding the signed-in account to a phone: verify code by SMS, bind,
 * sign in again with the bound number; the pay screen then shows the bound number.
 */
@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest {

    /** A number with no account of its own. */
    private static final String PHONE = "13900139000";

    /**
     * Started fresh in every setUp. Tests read from it the SMS code it issued for a number
     * (smsCode) and the request names it received, in order (received).
     */
    private ContentServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Storage paths follow the current application, not the one an earlier main screen gave.
        StoragePaths.release(null);
        // Done before the server starts, so no activity list or sign-in model left by an earlier
        // test in the same process is seen.
        resetStatics();
        server = new ContentServer().start();
        app = RuntimeEnvironment.getApplication();
        // Installed on the same application whose strings and preferences the tests read.
        AppHost.install(app);
        TestDatabase.open();
    }

    @After
    public void tearDown() throws Exception {
        // What the test started is done before the stand-in stops.
        AppHost.settle(app);
        // Uninstalled only after settle, so requests still in flight find AppHost present.
        AppHost.uninstall();
        server.stop();
        StoragePaths.release(null);
        // Reset again on the way out, mirroring setUp.
        resetStatics();
    }

    /**
     * Static fields outlive a single test in one process. Clearing the activity list, the main
     * screen's activeInstance, the LoginModel singleton and its loggedIn flag makes every test
     * start signed out.
     */
    private static void resetStatics() throws Exception {
        CMActivity.activityList.clear();
        setStatic(LocalMainActivity.class, "activeInstance", null);
        // A fresh sign-in model: none signed in, no sign-in in progress.
        setStatic(LoginModel.class, "instance", null);
        setStatic(LoginModel.class, "loggedIn", false);
    }

    /**
     * Works on private fields. The null receiver means the field must be static. A wrong name
     * throws NoSuchFieldException, which fails setUp or tearDown.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The main screen, then the pay account screen over it; its bind-phone row opens the bind screen. */
    private BindAccountActivity openBindScreen(PayAccountManagerActivity[] pay) throws Exception {
        Robolectric.buildActivity(LocalMainActivity.class).setup();
        // the main screen's own start-up requests are answered before the sign-in below
        AppHost.settle(app);
        // Signed in as the app signs in with account and password (LoginModel keeps the identity).
        LoginModel login = LoginModel.getInstance(app);
        // The login type 3 is set before the call, as it stands.
        login.setLoginType(3);
        login.userPasswordLogin(true, null, ContentServer.ACCOUNT, ContentServer.PASSWORD);
        // The sign-in completes asynchronously. The wait ends only when the identity stored in
        // LoginPreferences is the server's ACCOUNT, so the pay screen below opens signed in.
        MainLooperWait.until(() -> ContentServer.ACCOUNT.equals(LoginPreferences.getIdentityId()));
        pay[0] = Robolectric.buildActivity(PayAccountManagerActivity.class).setup().get();
        pay[0].findViewById(R.id.bind_phone_layout).performClick();
        // The row's click must start the bind screen for a result. The assertion fails if some
        // other screen was started.
        ShadowActivity.IntentForResult bind = shadowOf(pay[0]).getNextStartedActivityForResult();
        assertEquals(BindAccountActivity.class.getName(), bind.intent.getComponent().getClassName());
        // Built from the very intent the pay screen started, so any extras it passed reach the
        // bind screen.
        BindAccountActivity screen = Robolectric.buildActivity(BindAccountActivity.class, bind.intent).setup().get();
        // The user taps the phone field and types.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.et_bind_account));
        return screen;
    }

    /**
     * setText replaces what the field held, so the same field can be retyped, as the refusal test
     * does.
     */
    private static void type(BindAccountActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void phoneIsBoundWithTheCodeSentByTextAndShownOnThePayScreen() throws Exception {
        // An array of one, so openBindScreen can hand back the pay screen beside the bind screen
        // it returns. The bind result is later delivered to it.
        PayAccountManagerActivity[] pay = new PayAccountManagerActivity[1];
        BindAccountActivity screen = openBindScreen(pay);
        TextView ticket = screen.findViewById(R.id.tv_bind_ticket_notice);
        // reader01 holds three reading tickets (300 cents).
        MainLooperWait.until(() -> ticket.getText().length() > 0);
        // The template's "*" placeholder is replaced by "3.0", which is the 300 cents divided by
        // 100.
        assertEquals(app.getString(R.string.bind_ticket_notice_money).replace("*", "3.0"), ticket.getText().toString());

        type(screen, R.id.et_bind_account, PHONE);
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        // Waits for both the server to have issued a code and a toast to have appeared, since
        // either may come first.
        MainLooperWait.until(() -> server.smsCode(PHONE) != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(String.format(app.getString(R.string.request_getSMSVerifyCode_sucess), PHONE),
                ShadowToast.getTextOfLatestToast());

        // The code typed is the one the server really issued, so the test never depends on its
        // value.
        type(screen, R.id.et_verify_code, server.smsCode(PHONE));
        screen.findViewById(R.id.tv_bind_now).performClick();
        // The screen finishes only on a successful bind, so this wait is the success signal.
        MainLooperWait.until(screen::isFinishing);

        assertEquals(app.getString(R.string.bind_account_success), ShadowToast.getTextOfLatestToast());
        // The caller learns the bound number from result code 5 and the PAYMENTMUNSTR extra.
        assertEquals(5, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(PHONE, result.getStringExtra("PAYMENTMUNSTR"));
        // Signed in again after binding with the bound number, which the server names as the pay
        // number, and the tourist information asked for again.
        MainLooperWait.until(() -> server.received().lastIndexOf("authenticate4") > server.received().indexOf("bindAccount")
                && server.received().lastIndexOf("getTouristInfo") > server.received().indexOf("bindAccount")
                && PHONE.equals(LoginPreferences.getPayMsisdn()));

        // The two screens were built separately, so the result is handed to the pay screen by
        // hand. The status row then shows the number, and the row's label turns to the unbind
        // text.
        shadowOf(pay[0]).receiveResult(new Intent(pay[0], BindAccountActivity.class), 5, result);
        assertEquals(PHONE, ((TextView) pay[0].findViewById(R.id.bind_phone_status)).getText().toString());
        assertEquals(app.getString(R.string.unbind_pay_phone),
                ((TextView) pay[0].findViewById(R.id.bind_phone_txt)).getText().toString());
    }

    @Test
    public void aShortNumberAWrongCodeOrACodeSentToAnotherNumberIsRefusedAndTheScreenStays() throws Exception {
        BindAccountActivity screen = openBindScreen(new PayAccountManagerActivity[1]);

        // Only seven digits. It is refused on the screen with a toast, and the null below shows no
        // code was requested for it.
        type(screen, R.id.et_bind_account, "1380013");
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        assertEquals(app.getString(R.string.invalid_phonenumber), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.smsCode("1380013"));

        type(screen, R.id.et_bind_account, PHONE);
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        MainLooperWait.until(() -> server.smsCode(PHONE) != null);
        // Picks a code sure to differ from the issued one: if 000000 was issued it types 111111,
        // otherwise 000000.
        type(screen, R.id.et_verify_code, "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000");
        screen.findViewById(R.id.tv_bind_now).performClick();
        MainLooperWait.until(() -> app.getString(R.string.verify_code_error).equals(ShadowToast.getTextOfLatestToast()));

        // the code sent to PHONE does not bind a number that no code was sent to
        ShadowToast.reset();
        // This number differs from PHONE in its last digit only, yet the code issued for PHONE is
        // typed.
        type(screen, R.id.et_bind_account, "13900139001");
        type(screen, R.id.et_verify_code, server.smsCode(PHONE));
        screen.findViewById(R.id.tv_bind_now).performClick();
        MainLooperWait.until(() -> app.getString(R.string.verify_code_error).equals(ShadowToast.getTextOfLatestToast()));

        // No refusal finished the screen.
        assertTrue(!screen.isFinishing());
        // At least one of the bind clicks reached the server as bindAccount.
        assertTrue(server.received().contains("bindAccount"));
    }
}
