package com.obletec.bplusc.presenter.nativerequest;

/**
 * PlugInDownloadContent request (see DownloadTask.getRequestTypeName).
 */
public class PlugInDownloadContent extends downloadContent {
}
