package com.obletec.bplusc.presenter.nativerequest;

/**
 * The setMySecurityQuestion request.
 */
public class setMySecurityQuestion extends NativeRequest {
}
