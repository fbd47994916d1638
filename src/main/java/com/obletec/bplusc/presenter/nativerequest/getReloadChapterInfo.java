package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getReloadChapterInfo request.
 */
public class getReloadChapterInfo extends NativeRequest {
}
