/*
 * Forwards folder item events to the popup's BookShelfView. Long presses return its handled flag,
 * and taps ignore the location and pass the constant 2.
 */
package com.obletec.bplusc.bookshelf;

class ShelfItemCallback implements BookItemListener {
	final LocalFolderPopupWindow owner;

	ShelfItemCallback(LocalFolderPopupWindow owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public boolean onItemLongClick(BookItemData bookItem) {
		return owner.folderAdapter.onBookLongPress(bookItem);
	}
	
	@Override
	public void onItemClick(BookItemData bookItem, int[] location) {
		owner.folderAdapter.onBookClick(bookItem, 2);
		
	}
}
