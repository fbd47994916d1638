/*
 * Handles the result of a content-delete request. When the error code validates to 0 and an id is
 * given, it removes that id from the download store and from system bookmarks, then broadcasts a
 * deletion intent carrying the id.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Intent;

import com.obletec.bplusc.book.DownloadStore;
import com.obletec.bplusc.book.SystemBookmarkManager;
import com.obletec.bplusc.util.StringUtil;

class ContentDeleteListener implements DownloadContentCallback {

	final DownloadContentController controller;
	
	ContentDeleteListener(DownloadContentController downloadContentcontroller) {
		controller = downloadContentcontroller;
	}

	@Override
	public void onResult(String errorCode, String sessionId) {
		int code = StringUtil.validateCode(errorCode);
        // A nonzero validated code or a null id leaves both stores untouched and sends no
        // broadcast.
        if (code == 0 && sessionId != null) {
            DownloadStore.getInstance().deleteByPath(sessionId);
            SystemBookmarkManager.getInstance().deleteByKey(sessionId);
            Intent Intent = new Intent("action_preset_book_delcom.solraren.client");
            Intent.putExtra("CONTENT_ID_TAG", sessionId);
            DownloadContentController.appContext.sendBroadcast(Intent);
        }
	}

}
