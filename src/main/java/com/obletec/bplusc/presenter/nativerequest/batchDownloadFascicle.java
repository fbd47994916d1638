package com.obletec.bplusc.presenter.nativerequest;

/**
 * batchDownloadFascicle: the chapter list of a preset book, to download it chapter by chapter.
 */
public class batchDownloadFascicle extends NativeRequest {
}
