package com.obletec.bplusc.layout;

import static com.obletec.bplusc.layout.AccountScreens.click;
import static com.obletec.bplusc.layout.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obletec.bplusc.login.LoginModel;
import com.solraren.client.R;
import com.solraren.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The account upgrade as the sign-in's reminder (KindlyRemindDialog) opens it: UpgradeMiguAccount,
 * then SetMiguPwdActivity sets the new account's password (miguUpgrade).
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
    public void upgradeSetsThePasswordAndClosesBothScreens() {
        screens.signIn(ContentServer.PHONE);

        Intent intent = new Intent(screens.app, UpgradeMiguAccount.class).putExtra("from", "upgrade")
                .putExtra("account", LoginModel.getAccountName());
        UpgradeMiguAccount upgrade = Robolectric.buildActivity(UpgradeMiguAccount.class, intent).setup().get();
        click(upgrade, R.id.migu_upgrade);
        ShadowActivity.IntentForResult started = shadowOf(upgrade).getNextStartedActivityForResult();
        SetMiguPwdActivity password = Robolectric.buildActivity(SetMiguPwdActivity.class, started.intent)
                .setup().get();
        type(password, R.id.migu_pwd1, "miguPass1");
        type(password, R.id.migu_pwd2, "miguPass1");
        click(password, R.id.set_psd_OK_button);
        screens.waitUntil(password::isFinishing);
        shadowOf(upgrade).receiveResult(started.intent, shadowOf(password).getResultCode(),
                shadowOf(password).getResultIntent());

        assertTrue(screens.server.received().contains("miguUpgrade"));
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertTrue(upgrade.isFinishing());
    }
}
