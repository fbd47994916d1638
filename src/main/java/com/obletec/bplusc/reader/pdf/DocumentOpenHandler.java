/*
 * Runs once OpenDocumentTask sends its empty message. It stops the loading indicator, then closes
 * the activity with a toast if no document opened. Otherwise it gives the document to the shared
 * page renderer and puts a new page adapter on the gallery at the start position.
 */
package com.obletec.bplusc.reader.pdf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.reader.pdf.gallery.PdfPageAdapter;
import com.solraren.client.R;

/**
 * Finishes document loading after the background open task completes.
 */
class DocumentOpenHandler extends Handler {
	final PDFMainActivity activity;

	DocumentOpenHandler(PDFMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.loadingIndicator != null) {
			activity.loadingIndicator.stop(true);
		}

		// A null document and a zero native handle both mean the open failed, since the task
		// returns early in either case.
		if ((activity.pdfDoc == null) || (activity.pdfDoc.GetDoc() == 0)) {
			Toast.makeText(activity.context, R.string.open_pdf_failed, Toast.LENGTH_SHORT).show();
			activity.finish();
			return;
		}

		PDFMainActivity.pageRenderer.setDocument(activity.pdfDoc);

		if (activity.gallery != null) {
			int position = activity.getStartPosition();
			activity.pageAdapter = new PdfPageAdapter(activity, activity.pdfDoc, activity.pageCount, activity.adapterListener);
			activity.gallery.setAdapter(activity.pageAdapter);
			activity.gallery.setSelection(position);
		}
	}
}
