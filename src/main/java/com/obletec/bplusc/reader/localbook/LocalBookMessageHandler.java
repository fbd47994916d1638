/*
 * Turns parse-state codes from the book loader into chapter-list, dialog and page updates on the
 * LocalBookReader. Codes are ignored once the reader is closing or has no page loader, and unknown
 * codes do nothing.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.util.Logger;

class LocalBookMessageHandler implements ReaderMessageListener {

	final LocalBookReader reader;

	LocalBookMessageHandler(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onParseStateChanged(int type) {
		if(reader.closing) {
			return;
		}
		if(reader.pageLoader == null) {
			return;
		}
		Logger.info("LocalBookReader", "recevied msg: " + type);
		switch(type) {
		// Codes 0 and 5 show the TTS dialog only while the page loader has not finished loading.
		case 0:
		case 5:
			if(reader.chapterList != null) {
				if(!reader.pageLoader.loaded) {
					reader.showTtsDialog();
				}
			}
			break;
		case -1:
			if(reader.chapterList != null) {
				reader.chapterList.setVisibility(View.GONE);
				reader.chapterList.stopLoading();
			}
			reader.dismissDialog();
			reader.finish();
			break;
		case 1:
			// The catalog reaches the chapter list only once loading is done; the page reloads
			// either way.
			if(reader.pageLoader.loaded) {
				reader.dismissDialog();
				if(reader.chapterList != null) {
					reader.chapterList.setCatalog(reader.pageLoader.getCatalog());
				}
			}
			if(reader.chapterList != null) {
				reader.chapterList.setVisibility(View.GONE);
				reader.chapterList.stopLoading();
			}
			reader.reloadPage();
			break;
		case 3:
			reader.dismissDialog();
			reader.progressForward = true;
			break;
		case 4:
			if(reader.chapterList != null) {
				reader.chapterList.setVisibility(View.GONE);
				reader.chapterList.stopLoading();
			}
			// Cleared here and set on code 3; the progress panel is bound with this direction.
			reader.progressForward = false;
			if(reader.chapterList != null) {
				reader.chapterList.setCatalog(reader.pageLoader.getCatalog());
			}
			reader.refreshPageContent();
			reader.renderCurrentPage();
			break;
		default:
			break;
		}
	}

}
