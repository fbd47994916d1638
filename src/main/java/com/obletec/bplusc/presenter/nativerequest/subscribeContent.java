package com.obletec.bplusc.presenter.nativerequest;

/**
 * The subscribeContent request.
 */
public class subscribeContent extends NativeRequest {
}
