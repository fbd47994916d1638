package com.obletec.bplusc.presenter.nativerequest;

/**
 * The getRecommendMsg request.
 */
public class getRecommendMsg extends NativeRequest {
}
