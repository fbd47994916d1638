/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members the app calls. WeChat counts as installed when the device has its package; requests go
 * to it as the extras of an Intent, and its answers come back the same way (handleIntent).
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

/** A payment request signed by the merchant server. */
public class PayReq extends BaseReq {

    /**
     * The SDK's PayReq also carries extData and checks its fields before sending; this stub has
     * neither.
     */
    public String appId;

    public String partnerId;

    public String prepayId;

    public String nonceStr;

    public String timeStamp;

    public String packageValue;

    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("wechat.pay.appId", appId);
        bundle.putString("wechat.pay.partnerId", partnerId);
        bundle.putString("wechat.pay.prepayId", prepayId);
        bundle.putString("wechat.pay.nonceStr", nonceStr);
        bundle.putString("wechat.pay.timeStamp", timeStamp);
        bundle.putString("wechat.pay.packageValue", packageValue);
        bundle.putString("wechat.pay.sign", sign);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        appId = bundle.getString("wechat.pay.appId");
        partnerId = bundle.getString("wechat.pay.partnerId");
        prepayId = bundle.getString("wechat.pay.prepayId");
        nonceStr = bundle.getString("wechat.pay.nonceStr");
        timeStamp = bundle.getString("wechat.pay.timeStamp");
        packageValue = bundle.getString("wechat.pay.packageValue");
        sign = bundle.getString("wechat.pay.sign");
    }
}
