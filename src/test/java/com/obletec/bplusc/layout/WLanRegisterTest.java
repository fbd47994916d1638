/*
 * Tests of the register screen. Set-up opens a WLanRegister activity, switches it to the user-name
 * page and waits until the server has received the picture-code request, so each test starts on a
 * loaded page. Tips are read from the latest dialog and then dismissed, and the server's
 * received() list shows which requests the screen sent. The phone flow is driven by
 * finishAfterRecreate, which fills the phone page, recreates the activity on the code page and
 * returns the password the finished screen hands back.
 */
package com.obletec.bplusc.layout;

import static com.obletec.bplusc.layout.AccountScreens.click;
import static com.obletec.bplusc.layout.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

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
 * The register screen's user-name page, as the sign-in screen's register link opens it and its
 * "by user name" link shows it; and its phone number page with the code page that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class WLanRegisterTest {

    /**
     * Supplies the application, the server, waiting and sign-in, and is stopped after each test.
     */
    private AccountScreens screens;
    private WLanRegister register;

    @Before
    public void setUp() throws Exception {
        screens = new AccountScreens();
        register = Robolectric.buildActivity(WLanRegister.class,
                new Intent(screens.app, WLanRegister.class)).setup().get();
        // Switches from the page the screen opens on to the user-name page.
        click(register, R.id.register_by_username_button);
        // the page asks for its picture code
        screens.waitUntil(() -> screens.server.received().contains("getVerifications"));
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    /**
     * Fails unless a dialog is showing. The dialog is dismissed after its message is read, so a
     * second check in the same test sees the next tip.
     */
    private String shownTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String tip = ((TextView) dialog.findViewById(R.id.reader_dialog_message)).getText().toString();
        dialog.dismiss();
        return tip;
    }

    @Test
    public void emptyUserNameIsRefusedOnTheScreen() {
        // Everything except the user name is filled in and the agreement is ticked, so the empty
        // name is the only reason left to refuse.
        type(register, R.id.register_password, "secret99");
        type(register, R.id.register_verification_code_edittext, "4b7k");
        ((CheckBox) register.findViewById(R.id.agreement_checkbox)).setChecked(true);
        click(register, R.id.immediately_register);
        screens.waitUntil(() -> true);

        assertEquals(register.getString(R.string.register_name_null), shownTip());
        // Neither the name check nor the register request may reach the server.
        assertFalse(screens.server.received().contains("chkAccountInUse"));
        assertFalse(screens.server.received().contains("register"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void userNameNeedsFiveCharactersNotAllDigits() {
        // Four characters is too few; the length is checked before the digits.
        type(register, R.id.register_username, "abcd");
        click(register, R.id.immediately_register);
        assertEquals(register.getString(R.string.register_username_counterror), shownTip());

        // Eight characters, but all digits, so the other tip is shown.
        type(register, R.id.register_username, "13912345");
        click(register, R.id.immediately_register);
        assertEquals(register.getString(R.string.register_username_numbererror), shownTip());
    }

    @Test
    public void theAgreementLinkShowsTheUserAgreement() {
        click(register, R.id.register_protocol_content);
        RegisterAgreePage agreement = AccountScreens.next(register, RegisterAgreePage.class).get();

        String text = ((TextView) agreement.findViewById(R.id.register_argee_textview)).getText().toString();
        // Both ends of the agreement text are checked: it starts with its first string resource
        // and ends with its last.
        assertTrue(text.startsWith(agreement.getString(R.string.register_argee_text_1)));
        assertTrue(text.endsWith(agreement.getString(R.string.register_argee_text_23)));
    }

    /** The phone page's number and password, the code page recreated, then the code sent: the result's password. */
    private String finishAfterRecreate(String phone, String password) {
        // A new screen, which opens on the phone page, unlike the one built in set-up.
        ActivityController<WLanRegister> controller = Robolectric.buildActivity(WLanRegister.class,
                new Intent(screens.app, WLanRegister.class)).setup();
        type(controller.get(), R.id.register_phonenumber, phone);
        type(controller.get(), R.id.register_password, password);
        click(controller.get(), R.id.register_button);
        // The code page has been shown once its finish button can be found.
        screens.waitUntil(() -> controller.get().findViewById(R.id.finish_register_button) != null);
        // The recreated activity must keep the password typed before, though the phone page's
        // fields are gone.
        WLanRegister recreated = controller.recreate().get();
        // On the code page the register_phonenumber id is the code field; the code is the one the
        // server sent to this number.
        type(recreated, R.id.register_phonenumber, screens.server.smsCode(phone));
        click(recreated, R.id.finish_register_button);
        screens.waitUntil(recreated::isFinishing);
        // The finished screen returns the password in the result's "Password" extra.
        return shadowOf(recreated).getResultIntent().getStringExtra("Password");
    }

    @Test
    public void theCodePageRecreatedKeepsThePasswordToResetOrRegister() {
        // A number not yet known registers a new account with the given password.
        assertEquals(ContentServer.PASSWORD, finishAfterRecreate("13900139000", ContentServer.PASSWORD));
        screens.signIn("13900139000");

        // The known number resets the password instead, and the new one is returned.
        assertEquals("newpass77", finishAfterRecreate(ContentServer.PHONE, "newpass77"));
        assertTrue(screens.server.received().contains("resetPassword"));
    }
}
