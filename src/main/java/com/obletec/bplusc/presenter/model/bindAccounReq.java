/*
 * Holds the account fields of a bindAccount request. It has only setters because
 * NativeRequest.setData reads its four fields by reflection and writes each as a child element
 * named after the field. A field left null becomes an empty element.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * The bindAccount request's account: sent as the Bundle's "bindAccount" element.
 */
public class bindAccounReq implements Serializable {

    private String identityId;

    private String accountName;

    private String accountType;

    private String verifyCode;

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
