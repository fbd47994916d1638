/*
 * Single-method callback that LoadingDialog invokes on a back key release.
 */
package com.obletec.bplusc.app;

public interface BackKeyListener {

	void onBackKey();

}
