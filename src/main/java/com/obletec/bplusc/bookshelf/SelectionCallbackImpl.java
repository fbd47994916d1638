/*
 * Arrange mode callbacks for the bookshelf. Finishing leaves arrange mode and restores the
 * content, title bar, bottom navigation and recently read block. Select all and cancel set or
 * clear the selected flag on every book and sync the title count and bottom bar buttons; delete
 * and classify hand off to the view.
 */
package com.obletec.bplusc.bookshelf;

import java.util.List;

class SelectionCallbackImpl implements ArrangerListener {
	final BookShelfView owner;

	SelectionCallbackImpl(BookShelfView bookShelfView) {
		owner = bookShelfView;
	}

	public void onFinish() {
		owner.exitArrangeMode();
		owner.showContent();
		LocalMainActivity.getInstance().showTitleBar();
		LocalMainActivity.getInstance().showBottomNavigation();
		LocalMainActivity.getInstance().refreshTitleBarController();

		if (owner.recentlyReadBlock != null) {
			owner.recentlyReadBlock.refresh();
      }
	}

	public void onSelectAll() {
		// Select all items
		BookShelfDataProvider bookShelfBookList = BookShelfDataProvider.getInstance();
		// Every list element is cast to BookItemData, so the list must hold only that type.
		List list = bookShelfBookList.getAllBooks(false);
		int size = list.size();
		for (int i = 0; i < size; i++)
			((BookItemData) list.get(i)).selected = true;

		owner.titleBar.setTitleCount(list.size());
		owner.bottomBar.enableButtons();
		owner.updateAdapterData();
	}

	public void onCancelSelect() {
		// Deselect all items
		BookShelfDataProvider bookShelfBookList = BookShelfDataProvider.getInstance();
		List list = bookShelfBookList.getAllBooks(false);
		int size = list.size();
		for (int i = 0; i < size; i++)
			((BookItemData) list.get(i)).selected = false;

		owner.titleBar.setTitleCount(0);
		owner.bottomBar.disableButtons();
		owner.updateAdapterData();
	}

	public void onDelete() {
		owner.deleteDownloads();
	}

	public void onClassify() {
		owner.showClearDialog();
	}
}
