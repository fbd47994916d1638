/*
 * Starts WXEntryActivity twice, as WeChat's round trip does. The first start carries the share
 * request: the activity gets the book's link from the content server and hands WeChat a message.
 * The second carries WeChat's SendMessageToWX.Resp: the activity records the share. Both outcomes
 * arrive only after the server has been asked, so the test uses waitUntil rather than asserting at
 * once. Every test starts signed in with ContentServer.ACCOUNT and with WeChat installed; the last
 * test removes WeChat again.
 */
package com.solraren.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.obletec.bplusc.layout.AccountScreens;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.solraren.client.R;
import com.solraren.server.ContentServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a book to a WeChat friend: WXEntryActivity takes the share request, asks the content
 * server for the book's share link, hands the message to WeChat, and records the share when
 * WeChat answers that it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    private static final String BOOK_NAME = "The Quiet Harbour";

    private AccountScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new AccountScreens();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(screens.app.getPackageManager()).installPackage(weChat);
        screens.signIn(ContentServer.ACCOUNT);
    }

    @After
    public void tearDown() throws Exception {
        screens.stop();
    }

    /** The share request a book's share dialog sends: the book, to a WeChat friend. */
    private Intent shareBook() {
        // Share object and type "1", the book's id and name, and a friend as the target. That
        // book's content.jsp link is what WeChat is expected to receive.
        return new Intent(screens.app, WXEntryActivity.class)
                .putExtra(ReaderIntentKeys.EXTRA_SHARE_REQUEST, true)
                .putExtra(ReaderIntentKeys.EXTRA_SHARE_OBJ, "1")
                .putExtra(ReaderIntentKeys.EXTRA_TYPE, "1")
                .putExtra("contentID", ContentServer.FREE_BOOK)
                .putExtra(ReaderIntentKeys.EXTRA_BOOK_NAME, BOOK_NAME)
                .putExtra(WXEntryActivity.shareTypeKey, WxShareType.SHARE_TO_FRIEND);
    }

    @Test
    public void bookShareSendsTheBookLinkToWeChatAndRecordsTheShare() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shareBook()).setup().get();
        // The activity finishes once it has handed the message on; waiting for that lets the
        // started intent be read.
        screens.waitUntil(entry::isFinishing);

        Intent toWeChat = shadowOf(entry).getNextStartedActivity();
        assertNotNull("nothing handed to WeChat", toWeChat);
        assertEquals(WXAPIFactory.WECHAT_PACKAGE, toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(toWeChat.getExtras());
        // A friend share goes to WeChat's chat scene, WXSceneSession. The title is the book name,
        // and the description is share_book_to_wx formatted with it.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(BOOK_NAME, req.message.title);
        assertEquals(entry.getString(R.string.share_book_to_wx, BOOK_NAME), req.message.description);
        assertEquals("http://wap.reader.example/rbc/p/content.jsp?vt=3&bid=" + ContentServer.FREE_BOOK,
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Some thumbnail bytes must be attached; their content is not checked.
        assertTrue(req.message.thumbData.length > 0);

        // WeChat answers that the message went out: it starts the app's WXEntryActivity with it
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // A new WXEntryActivity instance receives the answer, not the finished one; ERR_OK means
        // the message was sent.
        WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(screens.app, WXEntryActivity.class).putExtras(extras)).setup().get();
        // The share is recorded on the server as shareRecord. Waiting for it comes before checking
        // the finish and the wx_share_success toast.
        screens.waitUntil(() -> screens.server.received().contains("shareRecord"));

        assertTrue(answer.isFinishing());
        assertEquals(answer.getString(R.string.wx_share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWeChatTheShareEndsWithTheNotInstalledToast() {
        // Removes the package setUp installed, so WeChat is absent.
        shadowOf(screens.app.getPackageManager()).deletePackage(WXAPIFactory.WECHAT_PACKAGE);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shareBook()).setup().get();

        // No wait is needed here. The activity finishes at once with the not-installed toast,
        // starts nothing, and never asks the server for the share link.
        assertTrue(entry.isFinishing());
        assertEquals(entry.getString(R.string.wx_is_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(screens.server.received().contains("getShareLink"));
    }
}
