/*
 * Keeps the Bundle's "token" as cid, and keeps "msisdn". The base class has already written both,
 * like every other key, into the XML body.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

/**
 * The saveAOIToken request: saves the push client id ("token") of a phone number ("msisdn").
 */
public class saveAOIToken extends NativeRequest {

    private String cid;

    private String msisdn;

    @Override
    public void setData(Bundle bundle) {
        super.setData(bundle);
        if (bundle != null) {
            cid = bundle.getString("token");
            msisdn = bundle.getString("msisdn");
        }
    }

    public String getCid() {
        return cid;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
