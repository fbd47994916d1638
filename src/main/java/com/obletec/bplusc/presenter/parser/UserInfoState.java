/*
 * Keeps one shared user state, created on the first getInstance call.
 */
package com.obletec.bplusc.presenter.parser;

/**
 * State of the signed-in user: whether it reads monthly ("true") and whether it must sign in again.
 */
public class UserInfoState {

    private static UserInfoState instance;

    /**
     * Starts as an empty string rather than null, so it can be compared with "true" before any
     * reply sets it.
     */
    public String monthlyFlag = "";

    public boolean authRequired;

    public static synchronized UserInfoState getInstance() {
        if (instance == null) {
            instance = new UserInfoState();
        }
        return instance;
    }
}
