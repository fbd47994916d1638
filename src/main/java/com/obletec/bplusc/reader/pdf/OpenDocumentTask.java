/*
 * Opens the PDF off the UI thread through WrapPDFFunc and stores the function object, the
 * document, the page count and a slider model on the activity. It then messages the activity's
 * open handler, which checks the result.
 */
package com.obletec.bplusc.reader.pdf;

import android.os.AsyncTask;

import com.obletec.bplusc.reader.pdf.toolbar.PageSliderModel;
import com.foxit.service.WrapPDFFunc;

class OpenDocumentTask extends AsyncTask<Void, Void, Void> {
	final PDFMainActivity activity;

	OpenDocumentTask(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		openDocument(activity.filePath, "/system/fonts/DroidSansFallback.ttf", "");
		return null;
	}

	private void openDocument(final String filename, final String fmname, final String password) {
		try {
			activity.pdfFunc = new WrapPDFFunc();
			activity.pdfFunc.InitFoxitFixedMemory(8 * 1024 * 1024);
			activity.pdfFunc.LoadJbig2Decoder();
			activity.pdfFunc.LoadJpeg2000Decoder();
			activity.pdfFunc.LoadCNSFontCMap();
			activity.pdfFunc.SetFontFileMap(fmname);
			activity.pdfDoc = activity.pdfFunc.createFoxitDoc(filename, password);
			// On failure it returns early, leaving pageCount and pageSliderModel unset;
			// DocumentOpenHandler detects the failed document itself.
			if (activity.pdfDoc == null || activity.pdfDoc.GetDoc() == 0) {
				return;
			}

			activity.pageCount = activity.pdfDoc.CountPages();
			activity.pageSliderModel = new PageSliderModel(activity.pageSliderContext, 1, activity.pageCount);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The message is sent whether or not the open succeeded, because exceptions are caught
		// above.
		activity.openHandler.sendEmptyMessage(0);
	}
}
