package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getPresentBookInfo request.
 */
public class getPresentBookInfo extends NativeRequest {
}
