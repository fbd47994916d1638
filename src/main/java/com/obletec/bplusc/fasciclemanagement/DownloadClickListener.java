/*
 * Click handler that starts the download of one book. It closes the reader dialog, refuses with a
 * toast when no user is logged in, and otherwise resets the book's download flag and state,
 * updates the host's task entry, and then calls DownloadManager.startDownload.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

class DownloadClickListener implements View.OnClickListener {
	final FascicleDownloadView host;
	final ReaderDialog dialog;
	final BookInfo book;

	DownloadClickListener(FascicleDownloadView host, ReaderDialog dialog, BookInfo book) {
		this.host = host;
		this.dialog = dialog;
		this.book = book;
	}

	public void onClick(View view) {
		// The dismiss comes first, so the dialog closes whether or not the download goes ahead.
		dialog.dismiss();
		if (!LoginModel.isUserLoggedIn()) {
			Toast.makeText(host.context, host.context.getResources().getString(R.string.can_not_download), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The flag and state are reset before updateTask, so the task entry saved by the host
		// holds the reset values when the download starts.
		book.downloadFlag = false;
		book.downloadState = 0;
		host.downloadManager.updateTask(book);
		DownloadManager.getInstance().startDownload(host.context, book, host.messageHandler, 1);
	}
}
