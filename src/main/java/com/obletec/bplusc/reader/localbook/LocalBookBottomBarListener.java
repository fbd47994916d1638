package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.obletec.bplusc.reader.book.LocalFontManager;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.book.ReaderLightSettingView;
import com.obletec.bplusc.reader.book.ReaderProgressView;
import com.obletec.bplusc.util.Logger;

class LocalBookBottomBarListener implements ReaderMenuListener {

	final LocalBookReader reader;

	LocalBookBottomBarListener(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onBottomBarToggled(boolean isShown) {
	}

	@Override
	public void onBottomBarACtion(ChapterLoadResult ev, boolean isForce) {
		// Any open sub-menu is hidden first, whatever the action type.
		reader.menuBar.hideSubMenu();
		switch(ev) {
		case CHAPTERANDBOOKMARK:
			// 书签
			reader.catalogView.setVisibility(View.VISIBLE);
			reader.pageView.showSideView();
			reader.menuBar.hide();
			break;
		case LEAVEREADERPAGE:
			// 退出阅读页
			reader.exitReader();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBottomBarChecked2(ChapterLoadResult type) {

		Logger.debug("LocalBookReader", "onBottomBarChecked() type = " + type);
		// Clicks are ignored while the page view reports it is not idle.
		if(reader.pageView != null && !reader.pageView.isIdle()) {
			return;
		}
		switch(type) {
		case CONTENTSBUTTON:
			reader.catalogView.setVisibility(View.VISIBLE);
			if(reader.menuBar.isSubMenuShown()) {
				reader.menuBar.hideSubMenu();
			}
			reader.pageView.showSideView();
			break;
		case PROGRESSBUTTON:
			// Built once on first use and reused; it is added to the menu bar only on creation.
			if(reader.progressView == null) {
				reader.progressView = new ReaderProgressView(reader.context);
				reader.progressView.onPageScroll(reader.displayMetrics.widthPixels, reader.displayMetrics.density);
				reader.progressView.setProgressListener(reader.progressListener);
				reader.menuBar.addSubMenu(reader.progressView);
			}
			reader.isContentPageMode = false;
			// Chapter info is rebound and action history cleared only when this sub-menu is not
			// already showing. Repeated taps therefore keep the current seek state.
			if(!reader.menuBar.isSubMenuShown() || reader.menuBar.getCurrentType() != type) {
				reader.progressView.bindChapterInfo(reader.currentChapter, false, reader.isAppendingPages);
				reader.lastAction = null;
				reader.currentAction = null;
				reader.progressView.onModeChanged(false);
			}
			reader.menuBar.showSubMenu(reader.progressView, type);
			break;
		case FONTSIZE:
			if(reader.displaySettingView == null) {
				reader.displaySettingView = new ReaderDisplaySettingView(reader.context);
				reader.displaySettingView.init(reader.fontSizeIndex, reader.lineSpaceIndex, reader.fontTypeIndex, reader.flipModeIndex);
				reader.displaySettingView.setListener(reader.displaySettingListener);
			}
			// The font list is reloaded only on first show or when switching from another
			// sub-menu.
			if(!reader.menuBar.isSubMenuShown() || reader.menuBar.getCurrentType() != type) {
				reader.displaySettingView.setFontList(LocalFontManager.getInstance().getFontFiles());
				reader.refreshFontSizeButtons();
			}
			reader.menuBar.showSubMenu(reader.displaySettingView, type);
			break;
		case TTSBUTTON:
			reader.launchTtsDetail(true);
			break;
		case BRIGHTBUTTON:
			if(reader.lightSettingView == null) {
				reader.lightSettingView = new ReaderLightSettingView(reader.context);
				reader.lightSettingView.setListener(reader.lightSettingListener);
			}
			if(!reader.menuBar.isSubMenuShown() || reader.menuBar.getCurrentType() != type) {
				reader.lightSettingView.refresh();
			}
			reader.menuBar.showSubMenu(reader.lightSettingView, type);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPlayStateChanged(boolean isOnline, int playstate) {
		// Only play state 1 is handled; any other state returns at once.
		if(playstate != 1) {
			return;
		}
		boolean observeautostart = true;
		// Posted rather than run inline, so the relayout happens after this callback returns.
		reader.handler.post(new BottomBarLayoutTask(this));
		if(isOnline) {
			reader.handleOnlinePlay();
		}
		else {
			if(reader.isTtsActive) {
				if(reader.ttsPlayer != null) {
					String param = reader.ttsPlayer.getParameter("tts_play_state");
					// If the player reports state "2" or "0", playback restarts and the progress
					// menu is not shown.
					if("2".equals(param) || "0".equals(param)) {
						reader.startTtsPlay(false);
						observeautostart = false;
					}
				}
			}
			if(observeautostart) {
				reader.showBottomMenu(ChapterLoadResult.PROGRESSBUTTON);
			}
		}
	}
}
