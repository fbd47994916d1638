/*
 * Orders page items by sortKey from largest to smallest, so a sorted list begins with the largest
 * key; the raw compare casts both arguments to PageItem.
 */
package com.obletec.bplusc.reader.pdf;

import java.util.Comparator;

import com.obletec.bplusc.reader.parser.model.PageItem;

/**
 * Sorts page items by their sort key, largest first.
 */
class DescendingGComparator implements Comparator {

	final PageItemList pageItemList;

	DescendingGComparator(PageItemList list) {
		pageItemList = list;
	}

	@Override
	public int compare(Object object1, Object object2) {
		PageItem d1 = (PageItem) object1;
		PageItem d2 = (PageItem) object2;
		return compareItems(d1, d2);
	}

	public int compareItems(PageItem d1, PageItem d2) {
		int compareResult = 0;
		if (d1 instanceof PageItem && d2 instanceof PageItem) {
			// A smaller first key returns 1, which places it after the other: keys 3 and 7 give 1,
			// keys 7 and 3 give -1, and equal keys give 0.
			if (d1.sortKey < d2.sortKey) {
				compareResult = 1;
			} else if (d1.sortKey != d2.sortKey) {
				compareResult = -1;
			}
		}
		return compareResult;
	}
}
