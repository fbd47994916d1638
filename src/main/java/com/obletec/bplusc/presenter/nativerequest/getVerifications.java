package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getVerifications request.
 */
public class getVerifications extends NativeRequest {
}
