package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getMySecurityQuestion request.
 */
public class getMySecurityQuestion extends NativeRequest {
}
