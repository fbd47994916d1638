package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getUserNotes request.
 */
public class getUserNotes extends NativeRequest {
}
