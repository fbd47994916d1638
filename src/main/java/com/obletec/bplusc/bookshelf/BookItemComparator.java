/*
 * Orders shelf entries newest first, using a book's last read time and a folder's creation time;
 * any other entry counts as zero. BookShelfDataProvider sorts its lists with it, and the untyped
 * compare casts both arguments to BookItemData.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderBookItem;

import java.util.Comparator;

class BookItemComparator implements Comparator {
	
	final BookShelfDataProvider owner;
	
	BookItemComparator(BookShelfDataProvider owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByLastTime((BookItemData)arg0, (BookItemData)arg1);
	}
	
	public int compareByLastTime(BookItemData lhs, BookItemData rhs) {
    	long val1 = 0, val2 = 0;
    	if (lhs instanceof BookShelfItem) {
    		val1 = ((BookShelfItem)lhs).bookInfo.lastReadTime;
    	}
    	else if (lhs instanceof FolderBookItem) {
    		val1 = ((FolderBookItem)lhs).folderInfo.getCreatedTime();
    	}
    	
    	if (rhs instanceof BookShelfItem) {
    		val2 = ((BookShelfItem)rhs).bookInfo.lastReadTime;
    	}
    	else if (rhs instanceof FolderBookItem) {
    		val2 = ((FolderBookItem)rhs).folderInfo.getCreatedTime();
    	}
		
		// The order is descending: lhs 500 and rhs 900 give 1, so the later time sorts first.
		// Equal times give 0.
		return (val1 == val2) ? 0 : 
			(val1 < val2) ? 1 : -1;
	}
}
