package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getChapterInfo request.
 */
public class getChapterInfo extends NativeRequest {
}
