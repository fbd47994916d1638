package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderCloseListener;
import com.obletec.bplusc.preferences.AppConfig;

class FolderCallback implements FolderCloseListener {
	final BookShelfView owner;

	FolderCallback(BookShelfView bookShelfView) {
		owner = bookShelfView;
	}

	/**
	 * Marks the folder closed, reloads the shelf, refreshes the recent block when present and
	 * drops the dialog reference.
	 */
	public void onFolderClosed() {
		AppConfig.setFolderOpen(false);
		owner.reload();
		if (owner.recentlyReadBlock != null)
			owner.recentlyReadBlock.refresh();
		owner.bookDialog = null;
	}
}
