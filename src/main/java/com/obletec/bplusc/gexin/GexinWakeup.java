/*
 * Pass-through activity: onCreate turns the incoming intent into a target intent, starts it, and
 * finishes itself right away. buildTargetIntent checks three boolean extras in a fixed order. The
 * first one that is true picks a simple web page, a push-information web page, or the
 * multi-newspaper screen, and the URL and item data are copied across. If none is set, nothing is
 * started. When LocalMainActivity has no live instance, the target is not started directly;
 * LocalMainActivity is launched carrying the target as an extra.
 */
package com.obletec.bplusc.gexin;

import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.SimpleWebPage;

/**
 * 跳转业务分发
 * 
 */
public class GexinWakeup extends CMActivity {

    private final String logTag = "GexinWakeup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("GexinSdkMsgReceiver", "GexinWakeup onCreate");
        Logger.info(logTag, "onCreate");
        dispatchIntent(getIntent());
        // finish follows dispatch in every case, including when no target was built.
        finish();
    }

    /**
     * 解析Intent，跳转到对应的界面
     */
    private void dispatchIntent(Intent intent) {
        Intent dispatchIntent = buildTargetIntent(intent);
        // No recognised jump extra means no target, so the activity only finishes.
        if (null == dispatchIntent) {
            return;
        }
        if (null != LocalMainActivity.getInstance()) {// 判断LocalMainActivity是否已经开启
            Logger.debug("GexinSdkMsgReceiver", "LocalMainActivity.Instance() != null");
            startActivity(dispatchIntent);
        } else {
            Logger.debug("GexinSdkMsgReceiver", "LocalMainActivity.Instance() == null");
            launchMainWithIntent(dispatchIntent);
        }
    }

    /**
     * 启动主界面，并携带待跳转的Intent
     */
    private void launchMainWithIntent(Intent intent) {
        Intent mainIntent = new Intent(this, LocalMainActivity.class);
        // REORDER_TO_FRONT brings an existing LocalMainActivity in the task to the front instead
        // of stacking another copy. The target travels in SMS_wakeupintent, with SMS set to true.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainIntent.putExtra("SMS", true);
        mainIntent.putExtra("SMS_wakeupintent", intent);
        startActivity(mainIntent);
    }

    /**
     * 构造跳转的Intent
     */
    private Intent buildTargetIntent(Intent intent) {
        Intent dispatchIntent = null;
        // Order matters: if several flags are set, jump_information wins over jump_push_inf, which
        // wins over JUMP_MUL_NEWSPAPER.
        if (intent.getBooleanExtra("jump_information", false)) {// 跳转到WebView界面
            dispatchIntent = new Intent(this, SimpleWebPage.class);
            dispatchIntent.putExtra("URL", intent.getStringExtra("URL"));
            dispatchIntent.putExtra("SIMPLE_PAGE_CLOSE_TAG", "true");
        } else if (intent.getBooleanExtra("jump_push_inf", false)) {// 跳转到Push信息
            dispatchIntent = new Intent(this, CommonWebPage.class);
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dispatchIntent.putExtra("isFromNotice", true);
            dispatchIntent.putExtra("isPushInf", true);
            dispatchIntent.putExtra("GexinItemData",
                    intent.getSerializableExtra("GexinItemData"));
            dispatchIntent.putExtra("URL", intent.getStringExtra("URL"));
            // The push-information page also gets the bookstore title id as its right_icon extra.
            dispatchIntent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        } else if (intent.getBooleanExtra("JUMP_MUL_NEWSPAPER", false)) {
            dispatchIntent = new Intent(this, GexinMulNewsPaperActivity.class);
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dispatchIntent.putExtra("GexinItemData",
                    intent.getSerializableExtra("GexinItemData"));
        }
        return dispatchIntent;
    }
}
