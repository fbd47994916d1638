package com.obletec.bplusc.presenter.nativerequest;

/**
 * The recommendedContent request.
 */
public class recommendedContent extends NativeRequest {
}
