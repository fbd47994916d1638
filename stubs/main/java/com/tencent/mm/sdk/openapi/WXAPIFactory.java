/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat counts as installed when the device has its package; requests go
 * to it as the extras of an Intent, and its answers come back the same way (handleIntent).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

/** Creates the handle to WeChat. */
public class WXAPIFactory {

    /** The WeChat app's package, and its activity that takes the requests. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String WECHAT_ENTRY = WECHAT_PACKAGE + ".RequestEntry";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Unlike the SDK, appId and checkSignature are ignored; no signature of WeChat is
        // verified.
        return new WXAPI(context);
    }

    private static class WXAPI implements IWXAPI {

        private final Context context;

        WXAPI(Context context) {
            this.context = context;
        }

        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * The SDK compares WeChat's supported API level; this stub only checks the package.
         */
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        /**
         * Registers nothing; the SDK passes appId to WeChat.
         */
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        /** An Intent from WeChat carries its answer; it goes to the handler's onResp. */
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null) {
                return false;
            }
            BaseResp resp;
            // The SDK also passes requests from WeChat to onReq; here only the three responses
            // reach a handler.
            switch (extras.getInt("wechat.command")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            default:
                return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }

        /** Hands the request to WeChat; false when WeChat is not installed. */
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            Intent intent = new Intent().setClassName(WECHAT_PACKAGE, WECHAT_ENTRY).putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
    }
}
