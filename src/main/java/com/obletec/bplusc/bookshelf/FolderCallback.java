/*
 * On folder dialog dismissal, records the folder as closed, reloads the shelf, refreshes the
 * recently read block when present and drops the dialog reference.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.DismissCallback;
import com.obletec.bplusc.preferences.AppConfig;

class FolderCallback implements DismissCallback {
	final BookShelfView owner;

	FolderCallback(BookShelfView bookShelfView) {
		owner = bookShelfView;
	}

	public void onDismiss() {
		AppConfig.setFolderOpen(false);
		owner.reload();
		if (owner.recentlyReadBlock != null)
			owner.recentlyReadBlock.refresh();
		owner.bookDialog = null;
	}
}
