/*
 * Relays the page-flip widget's callbacks into the shared BookReader state. onFlipStart decides
 * whether a flip may begin, records the target slot in pageFlipState and renders it.
 * onFlipCompleted and onFlipFinished set the state back to CUR_PAGE, rotate the PageBufferPool
 * slots or load a chapter, and refresh the bookmark and MRC views. onFlipStateChanged reapplies
 * scroll or page mode and redraws. While bookmarkLoading is true, each of the four callbacks exits
 * without doing its work.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.neusoft.reader.ui.pageflip.AnimationType;
import com.neusoft.reader.ui.pageflip.PageBufferPool;
import com.neusoft.reader.ui.pageflip.PageListener;
import com.neusoft.reader.ui.pageflip.PageSlot;

/**
 * 翻页监听处理
 * 
 */
class BookReaderPageFlipListener implements PageListener {

	final private BookReader reader;
	/**
	 *
	 * @param reader 阅读器
	 */
	BookReaderPageFlipListener( BookReader reader ) {
		this.reader = reader;
	}
	/** {@inheritDoc} 
	 * 滑动翻页完成后更新页面状态
	 */
	@Override
	public void onFlipCompleted(PageSlot pageSlot, int frameId) {
		// Only the first completion callback of a flip does the work: it sets CUR_PAGE, so the
		// other callback returns here, as does any callback arriving when no flip is in progress.
		if ( reader.bookmarkLoading || reader.pageFlipState == PageSlot.CUR_PAGE ) return;
		reader.pageFlipState = PageSlot.CUR_PAGE;
		if ( reader.pageFlipWidget != null ) reader.pageFlipWidget.setFlipDone(true);
		PageBufferPool pageBufferPool = PageBufferPool.getInstance();
		// The argument is true only for a flip to NEXT_PAGE, and false for PRE_PAGE or CUR_PAGE.
		pageBufferPool.shiftSlots( pageSlot == PageSlot.NEXT_PAGE );

		reader.notifyPageChanged(true);
		
		// The bookmark view is refreshed only for logged-in users.
		if ( LoginModel.isUserLoggedIn() ) {
			reader.bookMarkView.updateBookmark(true);
		}
		// A pending relayout waits until the flip has settled, then resets the flip widget.
		if ( reader.needRelayout ) {
			reader.resetPageFlip();
		}
		
	}
	
	/** {@inheritDoc} 
	 * 翻页完成时刷新书签及绘画下一页内容
	 */
	@Override
	public void onFlipFinished(PageSlot pageSlot, boolean pageShifted, AnimationType animationType) {
		if ( reader.bookmarkLoading || reader.pageFlipState == PageSlot.CUR_PAGE ) return;
		reader.pageFlipState = PageSlot.CUR_PAGE;
		if ( reader.pageFlipWidget != null ) reader.pageFlipWidget.setFlipDone(true);
		// When pageShifted is true, the buffers are not rotated here and notifyPageChanged is not
		// called; a chapter load runs instead.
		if ( pageShifted ) {
			switch ( pageSlot ) {
			case NEXT_PAGE:
				reader.loadPreviousChapter();
				break;
			case PRE_PAGE:
				reader.loadNextChapter();
				break;
			}
		} else {
			PageBufferPool pageBufferPool = PageBufferPool.getInstance();
			pageBufferPool.shiftSlots( pageSlot == PageSlot.NEXT_PAGE );
			// Same rotation as onFlipCompleted, but notifies with false.
			reader.notifyPageChanged(false);
		}
		
		if ( LoginModel.isUserLoggedIn() ) {
			reader.bookMarkView.updateBookmark(true);
		}
		if ( reader.needRelayout ) {
			reader.resetPageFlip();
		}
		if (reader.currentPage == null || reader.currentPage.isBlank())
		{
			
		}
		else if ( reader.currentPage.isChapterEnd() && reader.currentPage.hasRecommend() 
			&& ( (reader.bottomMrcView != null && reader.bottomMrcView.isReady() 
			&& reader.bottomMrcView.isDisplayable() ) ) )
		{
			// The MRC view is shown only at a chapter end with a recommendation and a ready,
			// displayable bottomMrcView. Any other non-blank page hides it, and a null or blank
			// page leaves it as it was.
			reader.contentView.showMrcView();
		}
		else
		{
			reader.contentView.hideMrcView();
		}
		// onFlipStart clears this flag again, so it stays false while a flip is running.
		reader.isIntentHandled = true;
	}
	
	/** {@inheritDoc} 
	 * 通知翻页器开始翻页
	 */
	@Override
	public boolean onFlipStart(PageSlot pageSlot, AnimationType animationType) {
		// With no current page, or while a bookmark loads, the flip is refused by returning false.
		if(reader.currentPage != null && !reader.bookmarkLoading){
			reader.isIntentHandled = false;
			// reachedEnd is cleared before the chapter loads below, which can set it again for the
			// check that follows.
			reader.reachedEnd = false;
			switch (pageSlot){
			case CUR_PAGE: reader.pageFlipState = PageSlot.CUR_PAGE; break;
			case NEXT_PAGE: reader.isWaitingNext = true; reader.pageFlipState = PageSlot.NEXT_PAGE; reader.loadPreviousChapter(); break;
			case PRE_PAGE: reader.isWaitingNext = true; reader.pageFlipState = PageSlot.PRE_PAGE; reader.loadNextChapter(); break;
			}
			//如果到头，或者正在加载page 取消翻页。
			if ((reader.reachedEnd && reader.pageFlipState != PageSlot.CUR_PAGE) 
					|| (reader.loadingDialog != null && reader.loadingDialog.isShowing()))	{
				// Cancelling restores the resting state, so the next onFlipStart starts clean.
				reader.isWaitingNext = false;
				reader.isIntentHandled = true;
				reader.pageFlipState = PageSlot.CUR_PAGE;
				return false;
			} else {
				reader.renderPage(reader.contentView, reader.pageFlipState);
			}
			return true;
		}
		return false;
	}
	
	/** {@inheritDoc} 
	 * 翻页模式切换时重置页面
	 */
	@Override
	public void onFlipStateChanged(PageSlot pageSlot, int frameId) {
		// Without a page or while a bookmark loads, a mode change is ignored.
		if ( reader.currentPage == null || reader.bookmarkLoading ) return;	
		// 只处理状态1和2
		if(frameId != 2 && frameId != 1){
			return;
		}
		
		switch ( pageSlot ) {
		case NEXT_PAGE: reader.pageFlipState = PageSlot.NEXT_PAGE; break;
		case PRE_PAGE: reader.pageFlipState = PageSlot.PRE_PAGE; break;
		case CUR_PAGE: reader.pageFlipState = PageSlot.CUR_PAGE; break;
		}
		// The day/night button's flip (1 from day, 2 from night) turns to the page in the other mode.
		reader.applyNightMode(frameId == 1);


		// Scroll mode turns off both flipping and its animation.
		boolean isScrollMode = AppConfig.isScrollMode();
		reader.setFlipEnabled (!isScrollMode);
		reader.setFlipAnimated(!isScrollMode);
		// With a null pageRenderer, the renderer switch, buffer clearing and themeChanged are
		// skipped, but the progress view and the render below still run.
		if ( reader.pageRenderer != null ) {
			reader.holdChapterInfos();

			if(AppConfig.isScrollMode()){
				reader.pageRenderer.applyScrollMode(); 
			} else {
				reader.pageRenderer.applyPageMode();
			}

			PageBufferPool pageBufferPool = PageBufferPool.getInstance();
			// Slots rendered in the previous mode are dropped rather than reused.
			if ( pageBufferPool != null ) pageBufferPool.clearBuffers();
			reader.refreshCurrentPage();
			reader.themeChanged = true;
		}
		if(!isScrollMode)
		{
			reader.progressView.applyPageMode();
		}
		else 
		{
			reader.progressView.applyScrollMode();
		}
		reader.renderPage(reader.contentView, reader.pageFlipState);
	}
}
