package com.obletec.bplusc.presenter.nativerequest;

/**
 * The shareRecord request.
 */
public class shareRecord extends NativeRequest {
}
