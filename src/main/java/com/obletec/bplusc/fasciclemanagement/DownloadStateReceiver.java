/*
 * Receives download-progress broadcasts and pushes each reported BookInfo of the shown book into
 * the adapter. It then recounts the view's whole download list to set the title bar's play state
 * and the allFinished and downloadAllMode flags. It is registered by
 * FascicleDownloadView.registerDownloadReceiver and writes the view's package-private fields
 * directly.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;

class DownloadStateReceiver extends BroadcastReceiver {
	final FascicleDownloadView owner;
	
	DownloadStateReceiver(FascicleDownloadView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		BookInfo downloadData = (BookInfo) bundle.getSerializable("downloadData");
		// The single downloadData item is appended to the optional list extra, so one loop handles
		// both batch and single updates; a missing list becomes a new empty one.
		ArrayList downloadDataList = (ArrayList) bundle.getSerializable("downloadDataList");
		if(downloadDataList == null)
			downloadDataList =  new ArrayList();
		downloadDataList.add(downloadData);
		for(Object o : downloadDataList) {
			BookInfo item = (BookInfo) o;
			if (item == null || (item.contentId != null && !item.contentId.equals(owner.bookData.contentId))) {
				// The first null item, or an item of another book, ends the whole call, so the
				// recount below is skipped; an item with a null contentId is accepted.
				return;
			}else {
				Logger.info("batchTrace","downloadData"+item.chapterName+"state"+item.downloadState);
				if(item.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal() || item.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal())
					owner.hasPausedTask = true;
				owner.adapter.updateItem(item);
			}
		}
		
		int failCount = 0;
		int waitingCount = 0;
		for(Object o : owner.downloadList){
			BookInfo bookInfo = (BookInfo) o;
			if(bookInfo.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()){
				failCount++;
			}
			if(bookInfo.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal() 
					|| bookInfo.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal()) {
				waitingCount++;
			}
		}
		
		if(owner.downloadList.size() == (waitingCount + failCount))	{	
			if(owner.downloadList.size() ==failCount) {
				owner.titleBar.setPlaying(true);
				owner.allFinished = true;
			}
			else {
				owner. allFinished = false;
				owner.titleBar.setPlaying(false);
				owner.downloadAllMode = false;
			}		
		}
		else {
			owner.allFinished = false;
			owner.titleBar.setPlaying(true);
			owner.downloadAllMode = true;
		}
	}
}
