package com.obletec.bplusc.presenter.nativerequest;

/**
 * The deleteUserBookmark request.
 */
public class deleteUserBookmark extends NativeRequest {
}
