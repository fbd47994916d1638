/*
 * Supplies the books of the popup's folder. If AppConfig reports that shelf data is not yet
 * loaded, it first triggers a full shelf reload.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

import com.obletec.bplusc.preferences.AppConfig;

class FolderBookListProvider implements BookDataSource {
	final LocalFolderPopupWindow owner;

	FolderBookListProvider(LocalFolderPopupWindow owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public List getBooks() {
		if (!AppConfig.isShelfDataLoaded()) {
			BookShelfDataProvider.getInstance().reload();
		}
		return BookShelfDataProvider.getInstance().getFolderBooks(owner.folderId);
	}
}
