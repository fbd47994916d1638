/*
 * Immutable pair of a user id and its registration state string, both set once in the constructor.
 * getRegisteredStatus returns the same state, so compare it against strings, not numbers.
 */
package com.obletec.bplusc.presenter.model;

/**
 * One user of the checkReaderUser reply: state "0" not registered, "1"/"2" registered, "-1" no
 * such number.
 */
public class ReaderUserInfo {

    private String userId;

    private String state;

    public ReaderUserInfo(String userId, String state) {
        this.userId = userId;
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public String getState() {
        return state;
    }

    public String getRegisteredStatus() {
        return getState();
    }
}
