package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getLink request.
 */
public class getLink extends NativeRequest {
}
