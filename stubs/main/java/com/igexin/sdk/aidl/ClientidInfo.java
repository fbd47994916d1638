/*
 * Stand-in for the Getui push SDK's client id holder (com.igexin.sdk.aidl.ClientidInfo), which no
 * registry serves: only the member the app calls.
 */
package com.igexin.sdk.aidl;

public class ClientidInfo {

    private final String clientId;

    public ClientidInfo(String clientId) {
        this.clientId = clientId;
    }

    /** The client id. */
    public String a() {
        return clientId;
    }
}
