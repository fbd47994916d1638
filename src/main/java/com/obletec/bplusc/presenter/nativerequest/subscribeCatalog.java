package com.obletec.bplusc.presenter.nativerequest;

/**
 * The subscribeCatalog request.
 */
public class subscribeCatalog extends NativeRequest {
}
