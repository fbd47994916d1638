package com.obletec.bplusc.presenter.nativerequest;

/**
 * The downloadContentAck request.
 */
public class downloadContentAck extends NativeRequest {
}
