package com.obletec.bplusc.presenter.nativerequest;

/**
 * The subscribeContent4 request.
 */
public class subscribeContent4 extends NativeRequest {
}
