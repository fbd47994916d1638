package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getShareLink request.
 */
public class getShareLink extends NativeRequest {
}
