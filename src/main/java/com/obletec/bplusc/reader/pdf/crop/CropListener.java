/*
 * Callbacks PdfPageView fires from its three crop-bar buttons.
 */
package com.obletec.bplusc.reader.pdf.crop;

/**
 * 裁边模式中的三个按钮：清除已裁边、确认裁边、取消
 */
public interface CropListener {

	void onCropCleared();

	void onCropConfirmed();

	void onCropCancelled();
}
