/*
 * Walks the forgot-password screens, from the sign-in screen to a finished sign-in, under
 * Robolectric. setUp opens LoginActivity with a plain intent. forgot() types the account, follows
 * the link to ResetPasswordMain and confirms; each test then waits for the next screen to start,
 * builds it with next() and fills it in. signsInWithTheNewPassword hands ResetPasswordMain's
 * result back to the sign-in screen and checks the saved credentials. The last test builds
 * SetNewPassword2UserName twice directly to check which copy stays current.
 */
package com.obletec.bplusc.layout;

import static com.obletec.bplusc.layout.AccountScreens.click;
import static com.obletec.bplusc.layout.AccountScreens.next;
import static com.obletec.bplusc.layout.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Forgot password, from the sign-in screen's link: a phone account gets a code by SMS
 * (ResetPasswordMain, SetNewPassword2Phonenumber, GetVerifyCode4Reset), a named account answers
 * its security question (PasswordSecurityQuestionValidate, SetNewPassword2UserName); the new
 * password then signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private AccountScreens screens;
    /**
     * Opened once per test in setUp; forgot() and signsInWithTheNewPassword both rely on it being
     * the screen that started ResetPasswordMain.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        screens = new AccountScreens();
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(screens.app, LoginActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    /** The forgot-password link with the account typed in, and the account's check. */
    private ResetPasswordMain forgot(String account) {
        type(login, R.id.login_account_edittext, account);
        click(login, R.id.login_forget_password_text);
        ResetPasswordMain main = next(login, ResetPasswordMain.class).get();
        // The typed account must already be in the reset screen's field, carried over from the
        // sign-in screen.
        assertEquals(account, ((TextView) main.findViewById(R.id.account_name_edittext)).getText().toString());
        click(main, R.id.confirm_button);
        return main;
    }

    /** The account screens close with the new password, which the sign-in screen signs in with. */
    private void signsInWithTheNewPassword(ResetPasswordMain main, String account) {
        screens.waitUntil(main::isFinishing);
        // RESULT_OK is required before the result is passed on; the sign-in screen is then
        // expected to sign in with the new password and finish.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        screens.waitUntil(login::isFinishing);

        assertTrue(LoginModel.isUserLoggedIn());
        assertEquals(account, AppConfig.getUserName());
        // The saved password must be the newpass77 that both reset tests type as the new password.
        assertEquals("newpass77", AppConfig.getPassword());
    }

    @Test
    public void resetByCodeSentToThePhoneThenSignIn() {
        ResetPasswordMain main = forgot(ContentServer.PHONE);
        // The next screen starts only after the account check is answered. peekNextStartedActivity
        // leaves the intent in place for next() to take.
        screens.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        SetNewPassword2Phonenumber password = next(main, SetNewPassword2Phonenumber.class).get();
        type(password, R.id.reset_password, "newpass77");
        click(password, R.id.get_verify_code_button);
        GetVerifyCode4Reset code = next(password, GetVerifyCode4Reset.class).get();
        // the code is sent once the button counts down to the next request
        String[] countDown = code.getString(R.string.get_verifiy_code_count_down, 12345).split("12345");
        // The countdown text is built from the format string with 12345 in place of the seconds
        // and then split around it, so the match holds whatever count remains. For example, if the
        // format gives A12345B, countDown holds A and B, and any label that starts with A and ends
        // with B counts as counting down.
        TextView again = (TextView) code.findViewById(R.id.reget_code_button);
        screens.waitUntil(() -> again.getText().toString().startsWith(countDown[0])
                && again.getText().toString().endsWith(countDown[1]));
        // The code is read from what the server recorded for the phone, which is why this step
        // waits for the countdown first.
        type(code, R.id.verify_code_edittext, screens.server.smsCode(ContentServer.PHONE));
        click(code, R.id.submit_button);

        signsInWithTheNewPassword(main, ContentServer.PHONE);
        // Besides ResetPasswordMain, the two screens opened along the way must also be finishing.
        assertTrue(password.isFinishing());
        assertTrue(code.isFinishing());
    }

    @Test
    public void resetBySecurityQuestionThenSignIn() {
        ResetPasswordMain main = forgot(ContentServer.ACCOUNT);
        screens.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        PasswordSecurityQuestionValidate question = next(main, PasswordSecurityQuestionValidate.class).get();
        // The question text is what the server returns for ACCOUNT, and harbour is the answer
        // typed to it.
        assertEquals("Name of your first school?",
                ((TextView) question.findViewById(R.id.question)).getText().toString());
        type(question, R.id.answer, "harbour");
        click(question, R.id.next_step);
        // Checking the answer goes to the server, so the new-password screen is started only once
        // the reply arrives.
        screens.waitUntil(() -> shadowOf(question).peekNextStartedActivity() != null);
        SetNewPassword2UserName password = next(question, SetNewPassword2UserName.class).get();
        type(password, R.id.new_code_edittext, "newpass77");
        click(password, R.id.confirm_button);

        signsInWithTheNewPassword(main, ContentServer.ACCOUNT);
    }

    /** The new-password screen as the security question screen opens it. */
    private ActivityController<SetNewPassword2UserName> newPasswordScreen() {
        // The extras carry the account and the answer as the question screen passes them, so this
        // screen can be built without going through the question.
        Intent intent = new Intent(screens.app, SetNewPassword2UserName.class);
        intent.putExtra("UserNameUTF8", ContentServer.ACCOUNT);
        intent.putExtra("answer", "harbour");
        return Robolectric.buildActivity(SetNewPassword2UserName.class, intent).setup();
    }

    @Test
    public void theReopenedNewPasswordScreenStaysCurrentWhenTheOlderCopyIsDestroyedAfterIt() {
        // Building a second copy is expected to finish the first. Destroying the older copy
        // afterwards must not clear getInstance(), which has to stay the reopened screen.
        ActivityController<SetNewPassword2UserName> older = newPasswordScreen();
        SetNewPassword2UserName reopened = newPasswordScreen().get();
        assertTrue(older.get().isFinishing());
        older.pause().stop().destroy();

        assertSame(reopened, SetNewPassword2UserName.getInstance());
        // an empty password is refused with a dialog on the live screen
        click(reopened, R.id.confirm_button);
        assertEquals(reopened.getString(R.string.toast_input_new_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reader_dialog_message)).getText().toString());
    }
}
