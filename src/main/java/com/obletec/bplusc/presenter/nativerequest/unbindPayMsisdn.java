package com.obletec.bplusc.presenter.nativerequest;

/**
 * The unbindPayMsisdn request.
 */
public class unbindPayMsisdn extends NativeRequest {
}
