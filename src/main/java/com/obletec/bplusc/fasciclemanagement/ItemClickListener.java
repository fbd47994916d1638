/*
 * Opens the reader for a tapped row that has finished downloading; taps on other rows do nothing.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;

import java.io.File;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final FascicleDownloadView owner;
	
	ItemClickListener(FascicleDownloadView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BookInfo data = owner.adapter.getData(position);
		
		if(data.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()){

			File file = new File(data.filePath);
			// A finished row whose file is gone from disk gets the missing-file dialog instead of
			// a reader; an unknown content type yields no intent, and nothing happens.
			if(!file.exists()) {
				owner.showDeleteDialog(data, position);
				return;
			}
			Intent intent = owner.buildReaderIntent(data);
			if(intent != null) {
				owner.context.startActivity(intent);
			}
		}
	}
}
