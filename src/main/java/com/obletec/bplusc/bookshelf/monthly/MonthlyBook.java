/*
 * Holds one monthly entry's title, cover, link and book name.
 */
package com.obletec.bplusc.bookshelf.monthly;

public class MonthlyBook {
	public String title;
	public String cover;
	public String url;
	public String bookName;
}
