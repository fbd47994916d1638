package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getChapterInfo2 request.
 */
public class getChapterInfo2 extends NativeRequest {
}
