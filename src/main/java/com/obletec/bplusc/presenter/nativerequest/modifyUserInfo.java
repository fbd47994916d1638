package com.obletec.bplusc.presenter.nativerequest;

/**
 * The modifyUserInfo request.
 */
public class modifyUserInfo extends NativeRequest {
}
