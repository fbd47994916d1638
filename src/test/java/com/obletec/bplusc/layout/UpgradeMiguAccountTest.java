/*
 * Walks the upgrade path end to end: a signed-in account starts LocalMainActivity, whose reminder
 * dialog leads to UpgradeMiguAccount, which starts SetMiguPwdActivity for a result. The test
 * builds the password screen from the captured intent itself, then feeds that screen's result code
 * and intent back into the upgrade screen with receiveResult. Finally the new password is entered
 * on a fresh LoginActivity, and that screen finishing is taken as a successful sign-in.
 */
package com.obletec.bplusc.layout;

import static com.obletec.bplusc.layout.AccountScreens.click;
import static com.obletec.bplusc.layout.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account upgrade as the sign-in's reminder (KindlyRemindDialog) opens it for an account not
 * yet upgraded: UpgradeMiguAccount, then SetMiguPwdActivity sets the new account's password
 * (miguUpgrade), which then signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeMiguAccountTest {

    private AccountScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    @Test
    public void theRemindedUpgradeSetsThePasswordThatSignsInAndClosesBothScreens() {
        screens.signIn(ContentServer.PHONE);
        // the main screen's start authenticates again
        Activity main = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        // The reminder appears only after the main screen's authentication, so the test waits
        // until the latest dialog is a ReaderDialog before reading its message.
        screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ReaderDialog);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals(screens.app.getString(R.string.migu_upgrade_remind),
                ((TextView) remind.findViewById(R.id.reader_dialog_message)).getText().toString());
        // View.performClick returns true only when a click listener is set, so this also proves
        // the positive button is wired.
        assertTrue(remind.findViewById(R.id.reader_dialog_positive).performClick());

        UpgradeMiguAccount upgrade = AccountScreens.next(main, UpgradeMiguAccount.class).get();
        click(upgrade, R.id.migu_upgrade);
        // Robolectric records startActivityForResult without running it, so the intent is taken
        // from the shadow and the password screen is built from it here.
        ShadowActivity.IntentForResult started = shadowOf(upgrade).getNextStartedActivityForResult();
        SetMiguPwdActivity password = Robolectric.buildActivity(SetMiguPwdActivity.class, started.intent)
                .setup().get();
        // Both password fields get the same value, which is the case in which the test expects
        // miguUpgrade to be sent.
        type(password, R.id.migu_pwd1, "miguPass1");
        type(password, R.id.migu_pwd2, "miguPass1");
        click(password, R.id.set_psd_OK_button);
        screens.waitUntil(password::isFinishing);
        // The upgrade screen's finish is checked only after this hand-off of the password screen's
        // result code and intent.
        shadowOf(upgrade).receiveResult(started.intent, shadowOf(password).getResultCode(),
                shadowOf(password).getResultIntent());

        assertTrue(screens.server.received().contains("miguUpgrade"));
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertTrue(upgrade.isFinishing());
        // A new sign-in with the password just set; the screen finishing shows it was accepted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edittext, ContentServer.PHONE);
        type(login, R.id.login_password_edittext, "miguPass1");
        click(login, R.id.login_button);
        screens.waitUntil(login::isFinishing);
    }
}
