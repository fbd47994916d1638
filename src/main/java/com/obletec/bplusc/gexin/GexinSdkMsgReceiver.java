/*
 * Receives broadcasts from the Gexin push SDK and from the system, keeps the stored push client id
 * current, and decides when to ask GexinTokenManager for a push token. onReceive first handles the
 * bundle's action code: it forwards a payload or takes in a new client id. It then checks the
 * intent action, separately, for a connectivity change or authentication success. Each status
 * event calls reportStatus with a type: 1 after a client id arrives, 2 after authentication, and 3
 * after a connectivity change.
 */
package com.obletec.bplusc.gexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ErrorCode;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.igexin.sdk.aidl.ClientidInfo;

public class GexinSdkMsgReceiver extends BroadcastReceiver {
    private final String payloadKey = "payload";
    private final String clientIdKey = "clientid";
    private final String tag = "GexinSdkMsgReceiver";
    /**
     * Cleared at the start of every reportStatus call and set true only when that call requests a
     * token.
     */
    public static boolean sendPending = false;
    public static boolean sendEnabled = true;

    public void onReceive(Context context, Intent intent) {
        Logger.debug(tag, "*************************************");
        // AppConfig is initialised with this context before any of its getters or setters below
        // are used.
        AppConfig.init(context);
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            // The switch on the action extra and the intent-action checks further down are not
            // exclusive, so one intent can pass through both.
            switch (bundle.getInt("action")) {
            case 10001: // 收到透传数据
                byte[] payload = bundle.getByteArray(payloadKey);
                if (payload != null) {
                    // new String(byte[]) decodes the payload with the platform default charset.
                    String data = new String(payload);
                    Logger.debug(tag, "payload = " + data);
                    GexinTokenManager.getInstance(context).forwardToken(data);
                }
                break;
            case 10002: // 收到clientid
                try {
                    if (com.igexin.c.a_2.a() != null && context != null) {
                        com.igexin.c.a_2.a().b(context, false);
                        com.igexin.c.a_2.a().a(context, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String cid = bundle.getString(clientIdKey);
                Logger.debug(tag, "RECEIVE_CID " + cid);
                // A different cid is saved and clears the push-token-saved flag. A null cid also
                // counts as different, because String.equals(null) is false.
                if (!AppConfig.getClientId().equals(cid)) {
                    Logger.debug(tag, "RECEIVE_CID CHANGED");
                    AppConfig.setClientId(cid);
                    AppConfig.setPushTokenSaved(false);
                }
                GexinSdkMsgReceiver.this.reportStatus(context, 1);
                break;
            default:
                break;
            }
        }
        String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            Logger.debug(tag, "ACTION_CONNECTIVITY_CHANGE");
            GexinSdkMsgReceiver.this.reportStatus(context, 3);
        } else if ("AUTHENTICATE_SUCCESScom.solraren.client".equals(action)) {
            Logger.debug(tag, "AUTHENTICATE_SUCCESS");
            // A missing isChangeUser extra reads as false, which leaves the saved flag untouched.
            boolean changed = intent.getBooleanExtra("isChangeUser", false);
            if (changed) {
                Logger.debug(tag, "AUTHENTICATE_SUCCESS UID CHANGED");
                AppConfig.setPushTokenSaved(false);
            }
            GexinSdkMsgReceiver.this.reportStatus(context, 2);
        } else if ("android.intent.action.TIMEZONE_CHANGED".equals(action)) {
        }
    }

    /**
     * Resolves the client id, logs the current values, reports a known cid, and then requests a
     * token if the type and login state allow it.
     */
    private void reportStatus(Context context, int type) {
        boolean needSendInRefresh = AppConfig.isNeedSendInRefresh();
        String uid = AppConfig.getUid();
        String currentCid = AppConfig.getClientId();
        sendPending = false;
        // Type 1 skips the SDK lookup because onReceive has just stored the cid from the
        // broadcast. For the other types, an empty stored cid is replaced by the SDK's value when
        // a ClientidInfo comes back, and that value is saved only if it is non-empty.
        if (type != 1 && StringUtil.isEmpty(currentCid)) {
            com.igexin.c.a_2 pushClient = com.igexin.c.a_2.a();
            ClientidInfo ci = pushClient.c(context);
            if (ci != null) {
                currentCid = ci.a();
            }
            Logger.debug(tag, "GET_CID FROM SDK " + currentCid);
            if (!StringUtil.isEmpty(currentCid)) {
                AppConfig.setClientId(currentCid);
            }
        }
        StringBuilder sb = new StringBuilder();
        Logger.debug(tag, "CHECK VALUES ");
        sb.append("AUTHENTICATE ").append(LoginModel.isLoggedIn() ? "PASS" : "NOT PASS");
        Logger.debug(tag, sb.toString());
        // The builder is emptied between lines so that each log line carries a single value.
        sb.delete(0, sb.length());
        sb.append("UID ").append(uid);
        Logger.debug(tag, sb.toString());
        sb.delete(0, sb.length());
        sb.append("CID ").append(currentCid);
        Logger.debug(tag, sb.toString());
        sb.delete(0, sb.length());
        sb.append("TYPE ");
        sb.append(type == 1 ? "GET_CID" : type == 2 ? "GET_UID" : "REFRESH");
        Logger.debug(tag, sb.toString());
        sb.delete(0, sb.length());
        sb.append("STATUE ");
        sb.append(needSendInRefresh ? "NEED SEND IN REFRESH" : "NOT NEED SEND IN REFRESH");
        Logger.debug(tag, sb.toString());
        // The cid is reported under code BASE_CODE + 1 whenever it is known. This happens before
        // the login check, so it also happens for logged-out users.
        if (!StringUtil.isEmpty(currentCid)) {
            StringBuilder pageName = new StringBuilder();
            pageName.append(ErrorCode.PREFIX).append(ErrorCode.BASE_CODE + 1);
            StringBuilder des = new StringBuilder();
            des.append("Type =").append(type).append(" UID = ").append(AppConfig.getUid())
                    .append(" CID = ").append(AppConfig.getClientId());
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", pageName.toString(), null),
                    null, des.toString());
        }
        // Without a logged-in user and a non-empty reader account, no token is requested and no
        // send failure is reported.
        if (!LoginModel.isLoggedIn() || TextUtils.isEmpty(LoginModel.getReaderAccount())) {
            return;
        }
        // && binds tighter than ||, so this means type 1, or type 2, or (type 3 and
        // needSendInRefresh). For example, type 3 with needSendInRefresh false skips the request
        // and falls through to the else branch.
        if (type == 1 || type == 2 || type == 3
                && needSendInRefresh) {
            Logger.debug(tag, "sendSaveAoiToken true");
            sendEnabled = true;
            sendPending = true;
            GexinTokenManager.getInstance(context).requestToken();
        } else if (!StringUtil.isEmpty(currentCid)) {
            StringBuilder pageName = new StringBuilder();
            pageName.append(ErrorCode.PREFIX).append(ErrorCode.BASE_CODE + 2);
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", pageName.toString(), null),
                    null, "received cid success but send failed");
        }
    }

}
