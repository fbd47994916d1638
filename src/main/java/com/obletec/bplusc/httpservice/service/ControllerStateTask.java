/*
 * Login task that, when run, replays the controller's pending work as picked by its state code.
 * Code 20 rebuilds and sends a download request, 77 and 94 rerun the presenter and chapter
 * downloads, 82 only handles the loading dialog, and any other code does nothing.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;

/**
 * 根据当前状态做出相应的请求处理
 */
class ControllerStateTask extends LoginTask {

	final DownloadContentController controller;
	
	ControllerStateTask(DownloadContentController downloadContentcontroller) {
		controller = downloadContentcontroller;	
	}

	@Override
	public void execute() {
		switch (controller.state) {
		case 20:
			// showLoading acts as a one-time skip: when it is false, no dialog is shown this run
			// and the flag becomes true for later runs.
			if (controller.showLoading) {
				controller.showProgressDialog();
			} else {
				controller.showLoading = true;
			}
			controller.downloadRequest = new DownloadTask(DownloadContentController.appContext, controller.handler,
							DownloadAction.GENERALIZATION_HTTP);
				
			// Clearing the bundle first means only downloadData is sent; a null bundle is passed
			// to sendRequest unchanged.
			if (controller.requestBundle != null) {
				controller.requestBundle.clear();
				controller.requestBundle.putSerializable("downloadData",
						controller.currentContent);
			}

			controller.downloadRequest.sendRequest(controller.requestBundle);
			break;
		case 77:
			controller.downloadByPresenter();
			break;
		case 82:
			if (controller.showLoading) {
				controller.showProgressDialog();
			} else {
				controller.showLoading = true;
			}
			break;
		case 94:
			controller.downloadChapters(controller.chapterIds);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel() {
	}

}
