package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getUserBookmark request.
 */
public class getUserBookmark extends NativeRequest {
}
