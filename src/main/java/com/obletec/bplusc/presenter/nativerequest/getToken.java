package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getToken request.
 */
public class getToken extends NativeRequest {
}
