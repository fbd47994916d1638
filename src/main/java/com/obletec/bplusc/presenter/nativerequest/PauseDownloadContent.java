package com.obletec.bplusc.presenter.nativerequest;

/**
 * PauseDownloadContent request (see DownloadTask.getRequestTypeName).
 */
public class PauseDownloadContent extends downloadContent {
}
