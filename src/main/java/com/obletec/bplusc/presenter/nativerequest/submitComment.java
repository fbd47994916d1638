package com.obletec.bplusc.presenter.nativerequest;

/**
 * The submitComment request.
 */
public class submitComment extends NativeRequest {
}
