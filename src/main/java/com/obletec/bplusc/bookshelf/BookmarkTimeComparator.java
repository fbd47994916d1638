package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.daoframework.ShelfBookmark;

import java.util.Comparator;

/**
 * 书架书签按时间倒序的比较器
 * 
 */
class BookmarkTimeComparator implements Comparator {

	final BookmarkMerger owner;

	BookmarkTimeComparator(BookmarkMerger merger) {
		owner = merger;
	}

	/**
	 * 比较两个类
	 * 
	 * @param o1
	 *            比较对象1
	 * @param o2
	 *            比较对象2
	 * @return 比较结果
	 */
	@Override
	public int compare(Object o1, Object o2) {
		// Both arguments must be ShelfBookmark with a non-null last update time; otherwise a cast
		// or unboxing error is thrown.
		return compareByTime((ShelfBookmark) o1, (ShelfBookmark) o2);
	}

	/**
	 * 比较存取时间
	 * 
	 * @param g1
	 *            比较对象1
	 * @param g2
	 *            比较对象2
	 * @return 比较结果
	 */
	public int compareByTime(ShelfBookmark g1, ShelfBookmark g2) {
		long timeValue1 = g1.getLastUpdateTime().longValue();
		long timeValue2 = g2.getLastUpdateTime().longValue();
		// Newer first: times 200 and 100 return -1, so 200 sorts ahead. Comparing directly avoids
		// narrowing a long difference to int.
		if (timeValue1 > timeValue2) {
			return -1;
		} else if (timeValue1 < timeValue2) {
			return 1;
		} else {
			return 0;
		}
	}
}
