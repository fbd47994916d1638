package com.obletec.bplusc.presenter.nativerequest;

/**
 * The authenticate4 request.
 */
public class authenticate4 extends NativeRequest {
}
