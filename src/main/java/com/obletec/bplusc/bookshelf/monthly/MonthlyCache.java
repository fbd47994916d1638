/*
 * Keeps the monthly list parsed from MonthlyDataTask's file. The list loads once when the instance
 * is built, and loadData can be called again. getCount and getBooks read that state.
 */
package com.obletec.bplusc.bookshelf.monthly;

import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.Logger;

import java.util.List;

import org.json.JSONException;

public class MonthlyCache {
	private int count = 0;
	private List books;
	
	public static MonthlyCache getInstance() {
		return MonthlyCacheHolder.instance;
	}
	
	MonthlyCache() {
		loadData();
	}
	
	public int getCount() {
		return count;
	}
	
	public List getBooks() {
		return books;
	}
	
	public void loadData() {
		// With no file, books and count keep their previous values, null and 0 at first.
		if (FileUtils.exists(MonthlyDataTask.getMonthlyFile())) {
			String json = FileUtils.readFile(MonthlyDataTask.getMonthlyFile());
			
			VipMonthlyParser parser = new VipMonthlyParser();
			try {
                books = parser.parseMonthlyList(json);
                if (null != books) {
                    count = books.size();
                }
			} catch (JSONException e) {
				Logger.error("xr", "[MonthlyCache] initData JSONException");
				// The assignment never ran, so the earlier list is cleared and count is reset.
				if (books != null) {
					books.clear();
					count = 0;
				}
				e.printStackTrace();
			}
		}
	}
}
