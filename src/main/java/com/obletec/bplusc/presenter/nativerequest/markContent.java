package com.obletec.bplusc.presenter.nativerequest;

/**
 * The markContent request.
 */
public class markContent extends NativeRequest {
}
