package com.obletec.bplusc.presenter.nativerequest;

/**
 * The smsLoginInfoAck request.
 */
public class smsLoginInfoAck extends NativeRequest {
}
