/*
 * Routes menu, toolbar and TTS-state callbacks to the LocalBookReader it was built with. Toolbar
 * buttons lazily build a progress, display or light panel, keep it on the reader and show it
 * through the tools bar. TTS callbacks act only on play state 1, choosing between the TTS more
 * view and the progress panel.
 */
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
	public void onAutoPlayChanged(boolean isShown) {
	}

	@Override
	public void onMenuButtonClick(ChapterLoadResult ev, boolean isForce) {
		// Any open popup is closed first, whichever menu button was pressed.
		reader.toolsBar.dismissPopup();
		switch(ev) {
		case CHAPTERANDBOOKMARK:
			// 书签
			reader.chapterList.setVisibility(View.VISIBLE);
			reader.contentLayout.openChapterPanel();
			reader.toolsBar.hide();
			break;
		case LEAVEREADERPAGE:
			// 退出阅读页
			reader.closeReader();
			break;
		default:
			break;
		}
	}

	@Override
	public void onToolbarButtonClick(ChapterLoadResult type) {

		Logger.debug("LocalBookReader", "onBottomBarChecked() type = " + type);
		// Clicks arriving while the content layout is busy are dropped; a null layout does not
		// block them.
		if(reader.contentLayout != null && !reader.contentLayout.isIdle()) {
			return;
		}
		switch(type) {
		case CONTENTSBUTTON:
			reader.chapterList.setVisibility(View.VISIBLE);
			if(reader.toolsBar.isPanelShowing()) {
				reader.toolsBar.dismissPopup();
			}
			reader.contentLayout.openChapterPanel();
			break;
		case PROGRESSBUTTON:
			// Built once on first use and kept on the reader, so later clicks reuse the same view
			// and listener.
			if(reader.progressView == null) {
				reader.progressView = new ReaderProgressView(reader.context);
				reader.progressView.onPageScroll(reader.displayMetrics.widthPixels, reader.displayMetrics.density);
				reader.progressView.setProgressListener(reader.progressActionListener);
				reader.toolsBar.addPanel(reader.progressView);
			}
			// Makes the next seek-bar move take the jumpToOffset path in LocalBookSeekListener and
			// record a reset point.
			reader.progressVisible = false;
			// Chapter info is rebound and recorded seek actions cleared only when the panel is
			// hidden or another item is current, so re-tapping the showing button keeps them.
			if(!reader.toolsBar.isPanelShowing() || reader.toolsBar.getCurrentItem() != type) {
				reader.progressView.bindChapterInfo(reader.currentContent, false, reader.progressForward);
				reader.lastProgressAction = null;
				reader.progressAction = null;
				reader.progressView.onModeChanged(false);
			}
			reader.toolsBar.showPanel(reader.progressView, type, false);
			break;
		case FONTSIZE:
			if(reader.displaySettingView == null) {
				reader.displaySettingView = new ReaderDisplaySettingView(reader.context);
				reader.displaySettingView.init(reader.textSize, -1, -1, reader.pageAnimation);
				reader.displaySettingView.setListener(reader.dataListener);
			}
			// Font list and size buttons refresh only when switching to this panel, not on
			// repeated taps.
			if(!reader.toolsBar.isPanelShowing() || reader.toolsBar.getCurrentItem() != type) {
				reader.displaySettingView.setFontList(LocalFontManager.getInstance().getFontFiles());
				reader.refreshFontSizeButtons();
			}
			reader.toolsBar.showPanel(reader.displaySettingView, type, false);
			break;
		case TTSBUTTON:
			reader.startReadAloud(true);
			break;
		case BRIGHTBUTTON:
			if(reader.lightSettingView == null) {
				reader.lightSettingView = new ReaderLightSettingView(reader.context);
				reader.lightSettingView.setListener(reader.lightSettingListener);
			}
			if(!reader.toolsBar.isPanelShowing() || reader.toolsBar.getCurrentItem() != type) {
				reader.lightSettingView.refresh();
			}
			reader.toolsBar.showPanel(reader.lightSettingView, type, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTtsStateChanged(boolean isOnline, int playstate) {
		// Every play state other than 1 is ignored.
		if(playstate != 1) {
			return;
		}
		// Stays true unless the TTS more view gets shown, which suppresses opening the progress
		// panel.
		boolean observeautostart = true;
		reader.mainHandler.post(new BottomBarLayoutTask(this));
		if(isOnline) {
			reader.cancelHideTimer();
		}
		else {
			if(reader.ttsActive) {
				if(reader.speechSynthesizer != null) {
					String param = reader.speechSynthesizer.getParameter("tts_play_state");
					// A synthesizer play-state parameter of "2" or "0" shows the more view
					// instead.
					if("2".equals(param) || "0".equals(param)) {
						reader.showTtsMoreView(false);
						observeautostart = false;
					}
				}
			}
			if(observeautostart) {
				reader.showProgressView(ChapterLoadResult.PROGRESSBUTTON);
			}
		}
	}
}
