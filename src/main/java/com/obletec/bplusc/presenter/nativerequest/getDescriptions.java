package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getDescriptions request.
 */
public class getDescriptions extends NativeRequest {
}
