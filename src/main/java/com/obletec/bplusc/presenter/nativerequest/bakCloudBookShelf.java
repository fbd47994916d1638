package com.obletec.bplusc.presenter.nativerequest;

/**
 * The bakCloudBookShelf request.
 */
public class bakCloudBookShelf extends NativeRequest {
}
