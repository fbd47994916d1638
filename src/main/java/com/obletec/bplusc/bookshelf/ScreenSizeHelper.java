/*
 * Despite its name, getScreenSize returns the shelf view's left offset and header height. Before
 * that it refreshes the selected book, sets BookShelfView.resumeSuppressed to true and scrolls the
 * shelf to the top, reaching the view through LocalMainActivity's shelf controller.
 */
package com.obletec.bplusc.bookshelf;

import android.graphics.Point;

public class ScreenSizeHelper {
	
	public static ScreenSizeHelper getInstance() {
		return ScreenSizeHelperHolder.instance;
	}
	
	ScreenSizeHelper() {
		
	}
	
	public Point getScreenSize() {
		LocalMainActivity activity = LocalMainActivity.getInstance();
		LocalBookShelf shelfController = activity.bookShelfController;
		BookShelfView bookShelfView = shelfController.getShelfView();
		bookShelfView.refreshSelectedBook();
		setNeedRefresh(true);
		bookShelfView.scrollToPosition(0);
		
		Point screencoordinate = new Point();
		screencoordinate.x = bookShelfView.getLeftOffset(); 
		screencoordinate.y = bookShelfView.getHeaderHeight();
		
		return screencoordinate;
	}
	
	public void setNeedRefresh(boolean refresh) {
		BookShelfView.resumeSuppressed = refresh;
	}
}
