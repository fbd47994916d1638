package com.obletec.bplusc.presenter.nativerequest;

/**
 * The submitMonthlyTicket request.
 */
public class submitMonthlyTicket extends NativeRequest {
}
