package com.obletec.bplusc.presenter.nativerequest;

/**
 * The regUserByThirdParty request.
 */
public class regUserByThirdParty extends NativeRequest {
}
