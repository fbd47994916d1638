package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getUserInfo request.
 */
public class getUserInfo extends NativeRequest {
}
