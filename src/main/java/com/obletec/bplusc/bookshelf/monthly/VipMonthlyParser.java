/*
 * Turns monthly JSON into MonthlyBook objects. The top-level object must have an array under
 * vipUserMonthList, and each element must be an object with all four keys, or a JSONException or
 * cast error is raised. Parsing stops at the first element whose name or url is empty, keeping
 * only the entries before it.
 */
package com.obletec.bplusc.bookshelf.monthly;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 解析json格式的月刊数据
public class VipMonthlyParser {
	private final String monthListKey = "vipUserMonthList";
	private final String nameKey = "vipUserMonthName";
	private final String coverKey = "vipUserMonthCover";
	private final String urlKey = "vipUserMonthUrl";
	private final String bookNameKey = "vipUserMonthBookName";
	
	public List parseMonthlyList(String json) throws JSONException {
		ArrayList<MonthlyBook> books = new ArrayList<MonthlyBook>();
		
		JSONObject jObject = new JSONObject(json);
		JSONArray jArray = jObject.getJSONArray(monthListKey);
		int count = jArray.length();
		
		for (int i = 0; i < count; i++) {
			JSONObject tmpJobject = (JSONObject) jArray.get(i);
			
			String title = tmpJobject.getString(nameKey);
			String cover = tmpJobject.getString(coverKey);
			String url = tmpJobject.getString(urlKey);
			String bookName = tmpJobject.getString(bookNameKey);
			MonthlyBook book = new MonthlyBook();
			
			// Example: elements A, then B with an empty url, then C yield only A; C is never read.
			if (!TextUtils.isEmpty(title))
				book.title = title;
			else
				break;
			
			book.cover = cover;
			
			if (!TextUtils.isEmpty(url))
				book.url = url;
			else
				break;
			
			book.bookName = bookName;
			books.add(book);
		}
		
		return books;
	}
}
