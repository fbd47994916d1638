/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat counts as installed when the device has its package; requests go
 * to it as the extras of an Intent, and its answers come back the same way (handleIntent).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** A request sent to WeChat; it travels as the extras of an Intent. */
public abstract class BaseReq {

    public String transaction;

    /** One of ConstantsAPI's commands. */
    public abstract int getType();

    /**
     * The SDK writes its own _wxapi_ keys here; these wechat. keys differ.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("wechat.command", getType());
        bundle.putString("wechat.transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("wechat.transaction");
    }
}
