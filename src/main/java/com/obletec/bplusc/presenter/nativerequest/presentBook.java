package com.obletec.bplusc.presenter.nativerequest;

/**
 * The presentBook request.
 */
public class presentBook extends NativeRequest {
}
