/*
 * Checks WXPayEntryActivity both with and without WeChat. When a package under WeChat's name is
 * installed, the activity hands WeChat a PayReq built from the order extras. When WeChat's PayResp
 * comes back through a new intent, it finishes with the result page for its caller. Without WeChat
 * it shows a dialog and sends nothing.
 */
package com.solraren.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.solraren.client.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * WeChat pay: WXPayEntryActivity builds the pay request from the order its caller (a pay page)
 * hands it, WeChat takes it, and WeChat's answer goes back to the caller with the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The order a pay page passes: WeChat's pay fields plus result_url, the page the caller shows
     * afterwards.
     */
    private Intent order() {
        return new Intent(app, WXPayEntryActivity.class).putExtra("appid", "wxapp01").putExtra("noncestr", "n0nce")
                .putExtra("partnerid", "1900000109").putExtra("prepayid", "wx201410272009395522657a690389285100")
                .putExtra("timestamp", "1414411784").putExtra("sign", "C380BEC2BFD727A4B6845133519F3AD6")
                .putExtra("result_url", "http://wap.reader.example/rbc/p/payresult.jsp?order=77");
    }

    @Test
    public void payRequestGoesToWeChatAndTheUnpaidAnswerReturnsTheResultPage() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // Installing a package under WeChat's name is enough for the activity to treat WeChat as
        // present.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, order())
                .setup();
        WXPayEntryActivity pay = controller.get();

        Intent toWeChat = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXAPIFactory.WECHAT_PACKAGE, toWeChat.getComponent().getPackageName());
        // PayReq.fromBundle turns the started intent's extras back into the request. Each field
        // equals the matching order extra, except packageValue, which is the fixed "Sign=WXPay".
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertEquals("wxapp01", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);
        assertEquals("n0nce", req.nonceStr);
        assertEquals("1414411784", req.timeStamp);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);

        // WeChat comes to the front, takes no payment and answers so, bringing the app back
        controller.pause().stop();
        // Built as WeChat sends it: a PayResp packed into extras, where ERR_COMM means nothing was
        // paid. It reaches the same stopped instance through newIntent, restart and resume.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        controller.newIntent(new Intent(app, WXPayEntryActivity.class).putExtras(extras)).restart().resume();

        // Even unpaid, the activity finishes with RESULT_OK and the order's result_url, and sets
        // no iscancle extra.
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent result = shadowOf(pay).getResultIntent();
        assertEquals("http://wap.reader.example/rbc/p/payresult.jsp?order=77", result.getStringExtra("result_url"));
        assertNull(result.getStringExtra("iscancle"));
    }

    @Test
    public void withoutWeChatThePayPageSaysSoAndSendsNothing() {
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, order()).setup().get();

        // The not-installed text is in the dialog's content view. Behind the dialog the activity
        // stays open, starts nothing and leaves its result at RESULT_CANCELED.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(pay.getString(R.string.wx_is_not_installed_forpay),
                ((TextView) dialog.findViewById(R.id.wxpay_alertdialog_content)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }
}
