package com.obletec.bplusc.presenter.nativerequest;

/**
 * The chargeContent request.
 */
public class chargeContent extends NativeRequest {
}
