/*
 * Handles progress and font panel actions for the LocalBookReader. Each chapter-load result is
 * stored as progressAction, and seek and chapter moves restart the hide timer when a tools bar
 * exists.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.book.ReaderActionListener;

class LocalBookSeekListener implements ReaderActionListener {

	final LocalBookReader reader;

	LocalBookSeekListener(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onActionValue(int chapter, int offset) {
		// While progressVisible is false, the current offset is saved in pendingStep for a later
		// reset, unless lastProgressAction is already SEEKBAR or no content is loaded.
		if(!reader.progressVisible) {
			if(ChapterLoadResult.SEEKBAR == reader.lastProgressAction || reader.currentContent == null) {
			}
			else {
				reader.pendingStep = reader.currentContent.getOffset();
			}
			reader.progressAction = ChapterLoadResult.SEEKBAR;
			reader.jumpToOffset(offset);
		}
		else {
			reader.jumpToOffsetAndShow(offset);
		}
		if(reader.toolsBar != null) {
			reader.startHideTimer();
		}
		return;
	}

	@Override
	public void onChapterLoadResult(ChapterLoadResult type) {
		reader.progressAction = type;
		switch(type) {
		case PREBUTTON:
			reader.turnToPreviousChapter();
			if(reader.toolsBar != null) {
				reader.startHideTimer();
			}
			break;
		case NEXTBUTTON:
			reader.turnToNextChapter();
			if(reader.toolsBar != null) {
				reader.startHideTimer();
			}
			break;
		case RESETBUTTON:
			// Reset jumps back only when the last progress action was a seek; otherwise nothing
			// moves.
			if(ChapterLoadResult.SEEKBAR == reader.lastProgressAction) {
				reader.jumpToOffsetAndShow(reader.pendingStep);
			}
			break;
		case INCREASEBUTTON:
			// 字体设置-增加字号触发按钮
		case DECREASEBUTTON:
			// 字体设置-减小字号触发按钮
			reader.changeFontSize(type);
			break;
		case DAYMODEBUTTON:
			// 切换日间/夜间模式
			if( ( reader.pageFlipWidget != null ) && !reader.pageFlipWidget.isFlipping() ) {
				if( !AppConfig.isNightMode() ) {
					reader.pageFlipWidget.setDayNightMode(1);
				} else {
					reader.pageFlipWidget.setDayNightMode(2);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAction(int state) {
		if(reader.toolsBar != null) {
			reader.startHideTimer();
		}
	}
}
