package com.obletec.bplusc.presenter.nativerequest;

/**
 * PartDownloadContent request: a ranged download of part of a content file.
 */
public class PartDownloadContent extends downloadContent {
}
