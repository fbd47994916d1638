package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.util.Logger;

/**
 * Handles reader messages by integer type. Both guards run before the switch, so no case runs
 * after exit or without a book loader.
 */
class LocalBookMessageHandler implements ReaderMessageListener {

	final LocalBookReader reader;

	LocalBookMessageHandler(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void handleMessage(int type) {
		if(reader.isExited) {
			return;
		}
		if(reader.bookLoader == null) {
			return;
		}
		Logger.info("LocalBookReader", "recevied msg: " + type);
		switch(type) {
		case 0:
		case 5:
			if(reader.loadingView != null) {
				if(!reader.loadingView.isStopped()) {
					reader.showTtsDialog();
				}
			}
			break;
		case -1:
			if(reader.loadingView != null) {
				reader.loadingView.setVisibility(View.GONE);
				reader.loadingView.stopLoading();
			}
			reader.dismissDialog();
			reader.finish();
			break;
		// The catalog is pushed only once the loader reports loaded. The loading view is hidden
		// and the page reloaded either way.
		case 1:
			if(reader.bookLoader.loaded) {
				reader.dismissDialog();
				if(reader.catalogView != null) {
					reader.catalogView.setCatalog(reader.bookLoader.getCatalog());
				}
			}
			if(reader.loadingView != null) {
				reader.loadingView.setVisibility(View.GONE);
				reader.loadingView.stopLoading();
			}
			reader.reloadPage();
			break;
		case 3:
			reader.dismissDialog();
			reader.isAppendingPages = true;
			break;
		// Clears the flag set by type 3 before the catalog is refreshed and the current page
		// redrawn.
		case 4:
			if(reader.loadingView != null) {
				reader.loadingView.setVisibility(View.GONE);
				reader.loadingView.stopLoading();
			}
			reader.isAppendingPages = false;
			if(reader.catalogView != null) {
				reader.catalogView.setCatalog(reader.bookLoader.getCatalog());
			}
			reader.refreshCatalog();
			reader.renderCurrentPage();
			break;
		default:
			break;
		}
	}

}
