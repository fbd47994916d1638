package com.obletec.bplusc.presenter.nativerequest;

/**
 * The validateMySecurityQuestion request.
 */
public class validateMySecurityQuestion extends NativeRequest {
}
