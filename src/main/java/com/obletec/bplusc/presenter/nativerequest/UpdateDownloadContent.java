package com.obletec.bplusc.presenter.nativerequest;

/**
 * UpdateDownloadContent request (see DownloadTask.getRequestTypeName).
 */
public class UpdateDownloadContent extends downloadContent {
}
