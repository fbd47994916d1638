package com.obletec.bplusc.presenter.nativerequest;

/**
 * The updateUserBookmark request.
 */
public class updateUserBookmark extends NativeRequest {
}
