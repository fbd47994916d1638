/*
 * Drives LoginActivity and the sign-in code behind it under Robolectric, against a ContentServer
 * that AccountScreens starts for each test. Each test types into the screen's fields or calls
 * LoginModel, LoginHelper or ErrorDialog directly. It then waits with screens.waitUntil for a
 * screen to finish, a dialog to appear or the server to receive certain request names, and
 * afterwards checks LoginModel, AppConfig and LoginPreferences. Tests that need an earlier sign-in
 * first call screens.signIn and then LoginModel.release(), so the steps that follow start from
 * saved credentials with no live session.
 */
package com.obletec.bplusc.layout;

import static com.obletec.bplusc.layout.AccountScreens.click;
import static com.obletec.bplusc.layout.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginResendListener;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.solraren.client.R;
import com.solraren.server.AppHost;
import com.solraren.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-in screen as the main screen opens it (LocalMainActivity.startLoginActivity): password
 * and tourist sign-in against the content-server stand-in, and what follows; the sign-out of the
 * app's exit, the next start's sign-in by the long token, and the sign-in again when it expired.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Created fresh for each test; its stop() in tearDown must run even after a failed assertion,
     * so that the server, the executor override and the statics don't carry over into the next
     * test.
     */
    private AccountScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    private LoginActivity open() {
        // The touristLogin extra is set to true, as the class comment says the main screen opens
        // this screen.
        Intent intent = new Intent(screens.app, LoginActivity.class).putExtra("touristLogin", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void wrongPasswordShowsTheWrongPasswordDialogAndKeepsTheScreen() {
        LoginActivity login = open();
        type(login, R.id.login_account_edittext, ContentServer.ACCOUNT);
        type(login, R.id.login_password_edittext, "wrong" + ContentServer.PASSWORD);
        click(login, R.id.login_button);
        // The wait is for a dialog that has the alert_offline_text view, not for any dialog, so a
        // different dialog can't end it early.
        screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_offline_text) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.accountnumber_password_wrong),
                ((TextView) dialog.findViewById(R.id.alert_offline_text)).getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(LoginModel.isLoggedIn());
        // An enabled sign-in button shows the screen is ready for another attempt after the
        // failure.
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void touristSignInKeepsTheTouristAccountAndClosesTheScreen() {
        LoginActivity login = open();
        click(login, R.id.login_visitor_button);
        screens.waitUntil(login::isFinishing);

        assertTrue(LoginModel.isLoggedIn());
        assertTrue(LoginPreferences.isGuestAccountFlag());
        assertTrue(LoginPreferences.getTouristAccount().startsWith("6"));
        assertFalse(LoginPreferences.getTouristPwd().isEmpty());
        // a tourist account signs in by its name and password from now on
        assertEquals(3, AppConfig.getLastLoginType());
    }

    @Test
    public void registeringAnAccountSignsInWithIt() {
        String phone = "13912345678";
        LoginActivity login = open();
        // The register link starts WLanRegister for a result, and next() builds it from the
        // recorded intent.
        click(login, R.id.login_register_text);
        WLanRegister register = AccountScreens.next(login, WLanRegister.class).get();
        type(register, R.id.register_phonenumber, phone);
        type(register, R.id.register_password, "secret99");
        ((CheckBox) register.findViewById(R.id.agreement_checkbox)).setChecked(true);
        click(register, R.id.register_button);
        // The finish button's appearance marks the step where the screen asks for the code. The
        // code is then read from the server's record for this phone and typed into the same
        // register_phonenumber field.
        screens.waitUntil(() -> register.findViewById(R.id.finish_register_button) != null);

        type(register, R.id.register_phonenumber, screens.server.smsCode(phone));
        click(register, R.id.finish_register_button);
        screens.waitUntil(register::isFinishing);
        // Robolectric delivers no activity result by itself, so the register screen's result code
        // and intent are handed to the sign-in screen here, and the sign-in screen then signs in
        // with the new account.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        screens.waitUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(LoginModel.isUserLoggedIn());
        assertEquals(phone, AppConfig.getUserName());
        List<String> received = screens.server.received();
        // The first register request must come before the last authenticate4, showing that the
        // sign-in followed the registration.
        assertTrue(received.indexOf("register") < received.lastIndexOf("authenticate4"));
        // what follows a sign-in: the user's information, the bookmarks' sync, the new user's broadcast
        screens.waitUntil(() -> screens.server.received().contains("getUserInfo")
                && screens.server.received().contains("getNewBookmark"));
        // Only a broadcast with this exact action and an isChangeUser extra of true counts; a
        // missing extra reads as false.
        boolean announced = false;
        for (Intent sent : shadowOf(screens.app).getBroadcastIntents()) {
            announced |= "AUTHENTICATE_SUCCESScom.solraren.client".equals(sent.getAction())
                    && sent.getBooleanExtra("isChangeUser", false);
        }
        assertTrue(announced);
    }

    @Test
    public void networkChangeSignInWithoutSimWhileTheSignInScreenIsUpLeavesItToTheScreen() {
        // no SIM, and the sign-in screen is up
        shadowOf((TelephonyManager) screens.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The static visibility flag is set here because no resumed screen sets it. It is cleared
        // in finally so a failure can't leave it set, and resetStatics clears it as well.
        LoginActivity.isVisible = true;
        try {
            // the network receiver's automatic sign-in, which passes no handler
            LoginModel.getInstance(screens.app).smsLogin(screens.app, true, null);
            // Runs whatever smsLogin queued; with no SIM and the sign-in screen up, nothing is
            // expected to sign in.
            AppHost.idle(screens.app);
        } finally {
            LoginActivity.isVisible = false;
        }

        assertFalse(LoginModel.isLoggedIn());
    }

    @Test
    public void signingOutAsTheAppDoesOnExitAsksForSignInAgain() {
        screens.signIn(ContentServer.ACCOUNT);
        assertTrue(LoginModel.isUserLoggedIn());

        // LocalMainActivity's exit: "清除登录信息"
        LoginModel.getInstance(screens.app).release();

        // After release nothing is signed in and AppConfig says a sign-in is needed, so startLogin
        // below must not run the task but open LoginActivity instead.
        assertFalse(LoginModel.isLoggedIn());
        assertTrue(AppConfig.isNeedLogin());
        // A one-element array lets the anonymous LoginTask record that it ran, since it can
        // capture only effectively final locals.
        boolean[] ran = new boolean[1];
        LoginHelper.startLogin(screens.app, new LoginTask() {
            @Override
            public void execute() {
                ran[0] = true;
            }
        });
        assertFalse(ran[0]);
        Intent next = shadowOf(screens.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theNextStartSignsInWithTheLongTokenWithoutAskingTheServer() throws Exception {
        screens.signIn(ContentServer.ACCOUNT);
        LoginModel.getInstance(screens.app).release();
        // The request count taken before the restart marks where the requests of the following
        // steps begin in server.received().
        int requests = screens.server.received().size();

        // the next start (LocalLoginUtil.startAuthenticate)
        AppHost.Replies replies = new AppHost.Replies();
        // The call must return true. The wait then needs both a getUserInfo request and at least
        // one request newer than the mark.
        assertTrue(LoginModel.getInstance(screens.app).autoLoginForStart2(true, replies));
        screens.waitUntil(() -> screens.server.received().contains("getUserInfo")
                && screens.server.received().size() > requests);

        assertEquals(1, replies.next().what);
        assertTrue(LoginModel.isUserLoggedIn());
        // No authenticate4 may appear after the mark: the start signs in without sending the
        // password sign-in request.
        assertFalse(screens.server.received().subList(requests, screens.server.received().size())
                .contains("authenticate4"));
    }

    @Test
    public void anExpiredSignInSignsInAgainWithTheSavedAccountAndResends() {
        screens.signIn(ContentServer.ACCOUNT);
        LoginModel.getInstance(screens.app).release();
        // Again marks where the requests made by the dialog's re-sign-in begin.
        int requests = screens.server.received().size();

        // a request answers 7071 (signed out): the error dialog's button signs in again
        List<Boolean> resend = new ArrayList<Boolean>();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast gives the method reference the type LoginResendListener, whose
        // resendRequest(boolean) maps onto List.add(Boolean).
        new ErrorDialog(screen).show(true, "7071", (LoginResendListener) resend::add);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_positive).performClick());
        // The list fills only when the dialog calls back, once its sign-in has finished.
        screens.waitUntil(() -> !resend.isEmpty());

        assertEquals(Boolean.TRUE, resend.get(0));
        assertTrue(LoginModel.isUserLoggedIn());
        // Unlike the long-token start, this path must send an authenticate4 after the mark,
        // showing the dialog signed in again with the saved account.
        assertTrue(screens.server.received().subList(requests, screens.server.received().size())
                .contains("authenticate4"));
    }
}
