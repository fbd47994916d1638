/*
 * Serializable holder for two raw lists, entries and extras; the setters keep the given references
 * without copying, and serializing succeeds only if the lists and their elements are serializable.
 */
package com.obletec.bplusc.bookshelf;

import java.io.Serializable;
import java.util.List;

/**
 * 书架数据结构POJO类
 * 
 */
public class BookshelfData implements Serializable {
	@SuppressWarnings("unchecked")
	private List entries;

	@SuppressWarnings("unchecked")
	private List extras;

	@SuppressWarnings("unchecked")
	public void setEntries(List entries) {
		this.entries = entries;
	}

	@SuppressWarnings("unchecked")
	public void setExtras(List extras) {
		this.extras = extras;
	}

	@SuppressWarnings("unchecked")
	public List getEntries() {
		return entries;
	}

	@SuppressWarnings("unchecked")
	public List getExtras() {
		return extras;
	}
}
