package com.obletec.bplusc.presenter.nativerequest;

/**
 * The subscribeContent2 request.
 */
public class subscribeContent2 extends NativeRequest {
}
