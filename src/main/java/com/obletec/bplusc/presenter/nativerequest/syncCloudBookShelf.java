package com.obletec.bplusc.presenter.nativerequest;

/**
 * The syncCloudBookShelf request.
 */
public class syncCloudBookShelf extends NativeRequest {
}
