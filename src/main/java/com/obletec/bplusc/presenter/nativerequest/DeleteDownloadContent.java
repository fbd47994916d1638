package com.obletec.bplusc.presenter.nativerequest;

/**
 * DeleteDownloadContent request (see DownloadTask.getRequestTypeName).
 */
public class DeleteDownloadContent extends downloadContent {
}
