package com.obletec.bplusc.presenter.nativerequest;

/**
 * The bindAccount request.
 */
public class bindAccount extends NativeRequest {
}
