package com.obletec.bplusc.presenter.nativerequest;

/**
 * The register request.
 */
public class register extends NativeRequest {
}
