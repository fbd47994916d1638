package com.obletec.bplusc.presenter.nativerequest;

/**
 * The submitFeedback request.
 */
public class submitFeedback extends NativeRequest {
}
