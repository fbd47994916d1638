/*
 * Login resend listener tied to a DownloadCallbackHandler and a request code. After a successful
 * login, it repeats the controller action for that code: 20 resends the download request, 8
 * reloads login info, 82 only handles the dialog, 94 downloads chapters and 77 runs the presenter
 * download. When isOK is false, or the code matches none of these, nothing happens.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.login.LoginResendListener;
import com.obletec.bplusc.util.Logger;

class ResendRequestListener implements LoginResendListener {

	final DownloadCallbackHandler outer;
	/**
	 * Fixed at construction; uses the same codes as the controller's state, plus 8.
	 */
	final int requestCode;

	ResendRequestListener(DownloadCallbackHandler downloadcallbackhandler, int i) {
		outer = downloadcallbackhandler;
		requestCode = i;
	}

	@Override
	public void resendRequest(boolean isOK) {
		if (isOK) {
			Logger.warn("ResendTrace", "resendRequest , request is " + requestCode);
			// Code 20 rebuilds the presenter with presetCallback only when isPreset is true. Unlike
			// ControllerStateTask, it also sends voiceCodeRate. The bundle is cleared first so no
			// earlier keys are resent.
			if (requestCode == 20) {
				// showLoading works as a one-time skip: false means no dialog this time and the
				// flag is set true for later resends.
				if (outer.controller.showLoading) {
					outer.controller.showProgressDialog();
				} else {
					outer.controller.showLoading = true;
				}
				if (outer.controller.isPreset) {
					outer.controller.downloadRequest = new DownloadTask(DownloadContentController.appContext, outer.controller.handler, 
							DownloadAction.GENERALIZATION_HTTP, outer.controller.presetCallback);
				} else {
					outer.controller.downloadRequest = new DownloadTask(DownloadContentController.appContext, outer.controller.handler, 
							DownloadAction.GENERALIZATION_HTTP, null);
				}
				
				if (outer.controller.requestBundle != null) {
					outer.controller.requestBundle.clear();
					String voiceCodeRate = String
							.valueOf(AppConfig.getVoiceCodeRate());
					outer.controller.requestBundle.putString("voiceCodeRate", voiceCodeRate);
					outer.controller.requestBundle
							.putSerializable("downloadData",
									outer.controller.currentContent);
				}
				outer.controller.downloadRequest.sendRequest(outer.controller.requestBundle);
			} else if (requestCode == 8) {
				// Code 8 applies the same one-time dialog skip before reloading login info.
				if (outer.controller.showLoading) {
					outer.controller.showProgressDialog();
				} else {
					outer.controller.showLoading = true;
				}
				outer.controller.loadLoginInfo();
			} else if (requestCode == 82) {
				if (outer.controller.showLoading) {
					outer.controller.showProgressDialog();
				} else {
					outer.controller.showLoading = true;
				}
			} else if (requestCode == 94) {
				// chapterIds is read when the resend runs, not when the listener was created, so
				// changes made in between are used.
				outer.controller.downloadChapters(outer.controller.chapterIds);
			} else if (requestCode == 77) {
				outer.controller.downloadByPresenter();
			}
		}
	}

}
