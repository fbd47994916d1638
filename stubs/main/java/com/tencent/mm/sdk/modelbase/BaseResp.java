/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat counts as installed when the device has its package; requests go
 * to it as the extras of an Intent, and its answers come back the same way (handleIntent).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** A response from WeChat: errCode is one of ErrCode, getType() one of ConstantsAPI's commands. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;

    public abstract int getType();

    /**
     * Unlike the SDK's response, no errStr or transaction travels; only command and errCode.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("wechat.command", getType());
        bundle.putInt("wechat.errCode", errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wechat.errCode");
    }
}
