package com.obletec.bplusc.presenter.nativerequest;

/**
 * The addPhbComment request.
 */
public class addPhbComment extends NativeRequest {
}
