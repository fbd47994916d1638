/*
 * Plain holder for one account entry, filled through setters and read back through getters.
 * accountName, accountType and carrier are kept as the reply's strings without any checks.
 */
package com.obletec.bplusc.presenter.model;

/**
 * One account of the getTouristInfo reply (AccountInfoList.AccountInfo): type "1" is the tourist
 * account, "3" a bound phone number.
 */
public class AccountInfo {

    private String accountName;

    private String accountType;

    private String carrier;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
