package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getUserTicketInfo request.
 */
public class getUserTicketInfo extends NativeRequest {
}
