package com.obletec.bplusc.presenter.nativerequest;

/**
 * The installSoftAck request.
 */
public class installSoftAck extends NativeRequest {
}
