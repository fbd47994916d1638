/*
 * Turns touches on the reading page into reader actions. A single tap shows the toolbar or leaves
 * share mode. A long press starts text selection on the page, or share mode elsewhere in the
 * content area. While isTouchConsumed is true, neither tap nor long press does anything here.
 */
package com.obletec.bplusc.reader.book;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.solraren.client.R;

class ReaderGestureListener implements GestureDetector.OnGestureListener {

	final private BookReader reader;
	
	ReaderGestureListener( BookReader reader ) {
		this.reader = reader;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the detector report the rest of the gesture.
		return true;
	}

	/** {@inheritDoc} 
	 * 单击页面时切换工具栏，分享状态下单击其它区域退出
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		if(reader.isTouchConsumed){
			return false;
		}
        // The toolbar toggle is reached only while isHidden() is true. It also needs the flip
        // finished, no open container, a loaded chapter, share mode off, and the tap inside
        // pageRect.
        if(reader.pageFlipWidget.isFlipDone() && reader.toolsBar.isHidden() && !reader.bookContainerLayout.isShowing() 
        		&& reader.currentChapter2 != null && !reader.shareMode && reader.pageRect != null 
        		&& reader.pageRect.contains((int)e.getX(), (int)e.getY())) {
			if(reader.toolsBar.getVisibility() != View.VISIBLE) {}
			reader.toolsBar.toggle();
			return true;
		} else if(reader.shareMode && 
				!reader.contentView.isOnShareMenu(e) && reader.contentView.isInContentArea(e)){
			reader.setFullScreen(false);
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void onShowPress(MotionEvent e) {}

	/** {@inheritDoc} */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, 
			float distanceX, float distanceY) {
		return false;
	}
	
	/** {@inheritDoc} 
	 * 长按进入选择或分享状态
	 */
	@Override
	public void onLongPress(MotionEvent e)
	{
		// A visible toolbar blocks the long press only outside its touch rect. Inside it, the
		// press falls through, but both branches below need a hidden toolbar, so nothing happens.
		if(reader.isTouchConsumed || reader.shareMode ||	reader.pageFlipWidget == null ||
				!reader.pageFlipWidget.isFlipDone() || (reader.toolsBar != null 
				&& (!reader.toolsBar.isHidden() 
				&& !reader.toolsBar.getTouchRect().
				contains((int)e.getX() ,(int)e.getY())))) {
			return;
		}
		if(reader.pageFlipWidget.isFlipDone() &&  reader.toolsBar.isHidden() && 
				!reader.bookMarkView.isShowing() && !reader.bookContainerLayout.isShowing() &&
				reader.isTouchOnPage(e)) {
			// Setting isTouchConsumed makes later taps and long presses return early until
			// something resets it.
			reader.isTouchConsumed = true;
			reader.setSelectionMode(true);
		} else if(reader.pageFlipWidget.isFlipDone() &&  reader.toolsBar.isHidden() 
				&& !reader.bookMarkView.isShowing() && 
				!reader.bookContainerLayout.isShowing() && !reader.isTouchOnPage(
				e) && reader.contentView.isInContentArea(e)) {
            // A press in the content area but off the page text enters share mode and shows the
            // guide toast.
            reader.shareMode = true;
            reader.isPlayingBook = true;
            reader.screenDensity=e.getX();
            reader.fontScale=e.getY();
            Toast.makeText(reader, R.string.bookreader_share_guide, Toast.LENGTH_SHORT).show();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

}
