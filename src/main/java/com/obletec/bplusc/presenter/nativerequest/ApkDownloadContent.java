package com.obletec.bplusc.presenter.nativerequest;

/**
 * ApkDownloadContent request (see DownloadTask.getRequestTypeName).
 */
public class ApkDownloadContent extends downloadContent {
}
