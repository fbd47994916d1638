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
	public void onSeekProgress(int chapter, int offset) {
		if(!reader.isContentPageMode) {
			// The weight is saved unless lastAction is already SEEKBAR or no chapter is loaded.
			// RESETBUTTON restores it, which returns to where seeking began.
			if(ChapterLoadResult.SEEKBAR == reader.lastAction || reader.currentChapter == null) {
			}
			else {
				reader.savedChapterWeight = reader.currentChapter.getChapterWeight();
			}
			reader.currentAction = ChapterLoadResult.SEEKBAR;
			reader.loadChapterOffset(offset);
		}
		else {
			// In content-page mode the offset goes to loadContentPage, and no seek state is
			// recorded.
			reader.loadContentPage(offset);
		}
		if(reader.menuBar != null) {
			reader.menuBar.refreshAutoHide();
		}
		return;
	}

	@Override
	public void onButtonPressed(ChapterLoadResult type) {
		// Recorded for every button type, including those the switch ignores.
		reader.currentAction = type;
		switch(type) {
		case PREBUTTON:
			reader.turnToPreviousChapter();
			if(reader.menuBar != null) {
				reader.menuBar.refreshAutoHide();
			}
			break;
		case NEXTBUTTON:
			reader.turnToNextChapter();
			if(reader.menuBar != null) {
				reader.menuBar.refreshAutoHide();
			}
			break;
		case RESETBUTTON:
			// Reset restores the saved weight only when the last action was a seek; otherwise it
			// does nothing.
			if(ChapterLoadResult.SEEKBAR == reader.lastAction) {
				reader.loadChapterWeight(reader.savedChapterWeight);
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
			if( ( reader.modeSwitcher != null ) && !reader.modeSwitcher.isSwitching() ) {
				if( !AppConfig.isNightMode() ) {
					reader.modeSwitcher.switchMode(1);
				} else {
					reader.modeSwitcher.switchMode(2);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSeekStateChanged(int state) {
		if(reader.menuBar != null) {
			reader.menuBar.refreshAutoHide();
		}
	}
}
