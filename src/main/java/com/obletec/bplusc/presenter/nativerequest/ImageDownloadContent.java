package com.obletec.bplusc.presenter.nativerequest;

/**
 * ImageDownloadContent request (see DownloadTask.getRequestTypeName).
 */
public class ImageDownloadContent extends downloadContent {
}
