package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getContentNotes request.
 */
public class getContentNotes extends NativeRequest {
}
