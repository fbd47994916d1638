/*
 * Routes bottom-toolbar clicks, bottom-menu clicks and TTS state changes for BookReader. Toolbar
 * clicks are ignored while the book container is busy. The progress, display and brightness popup
 * views are created on first use and refreshed only when opened fresh or reached from another
 * popup, then handed to toolsBar.showPopup. Menu clicks log analytics and open the chapter panel,
 * the share dialog, the More panel or a login-guarded action. When TTS stops, the progress popup
 * is usually reopened through the same toolbar path.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderMenuListener;
import com.obletec.bplusc.util.Analytics;
import com.solraren.client.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener for bottom toolbar button events.
 * Handles brightness, TTS, font, progress, and content buttons
 * from the toolbar.
 */
class ReaderToolbarListener implements ReaderMenuListener {
    ReaderToolbarListener(BookReader inner) {
        this.reader = inner;
    }

    BookReader reader;

    @Override
    public void onToolbarButtonClick(ChapterLoadResult l) {
        // A click goes on only when there is no book container or the container is idle; otherwise
        // it returns before any analytics or popup work.
        if (reader.bookContainerLayout == null
                || reader.bookContainerLayout.isIdle()) {
        } else {
            return;
        }
        switch (l) {
        case CONTENTSBUTTON:
            Analytics.onEvent(reader, "bookReaderPage_clickChapter");
            // The chapter list is made visible and any popup closed before the container opens its
            // chapter panel.
            reader.chapterListView.setVisibility(View.VISIBLE);
            if (reader.toolsBar.isPopupShowing())
                reader.toolsBar.dismissPopup();
            reader.bookContainerLayout.openChapterPanel();
            break;

        case PROGRESSBUTTON:
            // A click on the button whose popup is already showing is logged as close; any other
            // click is logged as open.
            if (reader.toolsBar != null
                    && reader.toolsBar.isPopupShowing()
                    && reader.toolsBar.getPopupType() == ChapterLoadResult.PROGRESSBUTTON) {
                Map eventParams = new HashMap<>();
                eventParams.put("clickProgress", "clickProgress_close");
                Analytics.onEventWithParams(reader, "bookReaderPage_clickProgress", eventParams, 0);
            } else {
                Map eventParams = new HashMap<>();
                eventParams.put("clickProgress", "clickProgress_open");
                Analytics.onEventWithParams(reader, "bookReaderPage_clickProgress", eventParams, 0);
            }
            if (reader.progressView == null) {
                // On first use the view is sized from the display width in pixels and the density,
                // wired to the progress listener and added to the tools bar once.
                reader.progressView = new ReaderProgressView(reader.context);
                reader.progressView.onPageScroll(reader.displayMetrics.widthPixels, reader.displayMetrics.density);
                reader.progressView.setProgressListener(reader.progressListener);
                reader.toolsBar.addPopupView(reader.progressView);
            }
            // Clearing needsRelayout makes seek-bar moves in
            // ReaderNavigationListener.onActionValue seek rather than reset.
            reader.needsRelayout = false;
            // Chapter info is rebound and both loaders cleared only when no popup shows or another
            // type shows; a repeat click on the open progress popup keeps them. Clearing
            // fallbackChapterLoader lets the next seek capture a fresh bookmark.
            if (reader.toolsBar.isPopupShowing()) {
                if (reader.toolsBar.getPopupType() == l) {
                } else {
                    reader.progressView.bindChapterInfo(reader.currentPage, true, false);
                    reader.fallbackChapterLoader=null;
                    reader.chapterLoader=null;
                    reader.progressView.onModeChanged(false);
                }
            } else {
                reader.progressView.bindChapterInfo(reader.currentPage, true, false);
                reader.fallbackChapterLoader=null;
                reader.chapterLoader = null;
                reader.progressView.onModeChanged(false);
            }
            // showPopup is reached in every branch, including a repeat click on the same button.
            reader.toolsBar.showPopup(reader.progressView, l);
            break;
        case FONTSIZE:
            if (reader.toolsBar != null && reader.toolsBar.isPopupShowing()
                    && reader.toolsBar.getPopupType() == ChapterLoadResult.FONTSIZE) {
                Map map = new HashMap<>();
                map.put("clickFonts", "clickFonts_close");
                Analytics.onEventWithParams(reader, "bookReaderPage_clickFonts", map, 0);
            } else {
                Map map = new HashMap<>();
                map.put("clickFonts", "clickFonts_open");
                Analytics.onEventWithParams(reader, "bookReaderPage_clickFonts", map, 0);
            }
            if (reader.displaySettingView == null) {
                // Brightness, font scale and chapter values are set only when the view is first
                // built.
                reader.displaySettingView = new ReaderDisplaySettingView(
                        reader.context);
                reader.displaySettingView.setDisplayValues(
                        reader.brightness,
                        reader.fontScale2,
                        reader.currentChapterIndex, reader.chapterCount);
                reader.displaySettingView.setSettingListener(reader.displaySettingListener);
            }
            // The font list from LocalFontManager and the font size buttons are refreshed under
            // the same rule as the progress popup: no popup showing, or a different type showing.
            if (reader.toolsBar.isPopupShowing()) {
                if (reader.toolsBar.getPopupType() == l) {
                } else {
                    reader.displaySettingView.setFontList(LocalFontManager
                            .getInstance().getFontFiles());
                    reader.refreshFontSizeButtons();
                }
            } else {
                reader.displaySettingView.setFontList(LocalFontManager
                        .getInstance().getFontFiles());
                reader.refreshFontSizeButtons();
            }
            reader.toolsBar.showPopup(reader.displaySettingView, l);
            break;
        case TTSBUTTON:
            if (reader.toolsBar != null && reader.toolsBar.isPopupShowing()
                    && reader.toolsBar.getPopupType() == ChapterLoadResult.TTSBUTTON) {
                Map eventParams = new HashMap<>();
                eventParams.put("clickTTS", "clickTTS_close");
                Analytics.onEventWithParams(reader,
                        "bookReaderPage_clickTTS", eventParams, 0);
            } else {
                Map eventParams = new HashMap<>();
                eventParams.put("clickTTS", "clickTTS_open");
                Analytics.onEventWithParams(reader,
                        "bookReaderPage_clickTTS", eventParams, 0);
            }
            // After logging, the mode selection is shown; no popup view is created in this case.
            reader.showTtsModeSelect();
            break;
        case BRIGHTBUTTON:
        	if (reader.toolsBar != null && reader.toolsBar.isPopupShowing()
                    && reader.toolsBar.getPopupType() == ChapterLoadResult.BRIGHTBUTTON) {
        		 Map eventParams = new HashMap<>();
                 eventParams.put("Birightness_state", "Birightness_close");
                Analytics.onEventWithParams(reader, "bookReaderPage_birightness", eventParams, 0);
            } else {
                Map eventParams = new HashMap<>();
                eventParams.put("Birightness_state", "Birightness_open");
                Analytics.onEventWithParams(reader, "bookReaderPage_birightness", eventParams, 0);
            }
            if (reader.lightSettingView == null) {
                // Unlike the other popup views, the brightness view is built with the reader
                // itself rather than reader.context.
                reader.lightSettingView = new ReaderLightSettingView(
                        reader);
                reader.lightSettingView.setLightListener(reader.lightSettingListener);
            }
            // Brightness is re-read only when the popup is opened fresh or switched from another
            // type.
            if (reader.toolsBar.isPopupShowing()) {
                if (reader.toolsBar.getPopupType() == l) {
                } else{reader.lightSettingView.refreshBrightness();}
                
            } else {
                reader.lightSettingView.refreshBrightness();
            }
            reader.toolsBar.showPopup(reader.lightSettingView, l);
            break;
        default:
        }
    }

    /**
     * 处理底部菜单按钮的点击事件，包括:
     * 分享、目录、评论、更多、加入书架等
     * @param resultType 结果类型
     */
    @Override
    public void onMenuButtonClick(ChapterLoadResult resultType, boolean mutex) {
        // Unlike onToolbarButtonClick, these cases run without checking whether the book container
        // is idle.
        switch (resultType) {
        	case SHAREBUTTON:
                Analytics.onEvent(reader,
                        "bookReaderPage_clickShare");
                reader.showSubscribeDialog();
                break;
            // Same steps as CONTENTSBUTTON, logged under the same event name.
            case CHAPTERANDBOOKMARK:
                Analytics.onEvent(reader, "bookReaderPage_clickChapter");
                reader.chapterListView.setVisibility(View.VISIBLE);
                if (reader.toolsBar.isPopupShowing())
                    reader.toolsBar.dismissPopup();
                reader.bookContainerLayout.openChapterPanel();
                break;
            case LEAVEREADERPAGE:
                if (reader.toolsBar.isPopupShowing())
                    reader.toolsBar.dismissPopup();
                reader.closeReader();
                break;
            case BOOKMARKBUTTON: 
                // The bookmark button logs a comment event and, after closing any popup, runs the
                // comment login listener, as SCOREBUTTON does in the More panel.
                Analytics.onEvent(reader,
                        "bookReaderPage_clickComment");
                if (reader.toolsBar.isPopupShowing()) {
                    reader.toolsBar.dismissPopup();
                }
                // Login is attempted only when the network is available; offline, a long toast
                // shows the network error hint instead.
                if (NetworkState.getInstance().isNetworkAvailable()) {
                    LoginHelper.runAfterLogin(reader, reader.commentLoginListener);
                } else {
                    Toast toast;
                    toast = Toast.makeText(reader.context, reader
                            .getString(R.string.network_error_hint), Toast.LENGTH_LONG);
                    toast.show();

                }

                break;

            case MOREBUTTON:
                Analytics.onEvent(reader, "bookReaderPage_more");
                // The More view is created once, but item visibility and its listener are set on
                // every open, so they follow the current chargeMode and downloadAttribute.
                if (reader.moreView == null) {
                    reader.moreView = new MoreView(reader);
                }
                reader.moreView.setItemVisibility(ChapterLoadResult.DETAILBUTTON, 0x0);
                // Book detail is always shown. The present item is shown only when chargeMode
                // equals "1" ignoring case; a null chargeMode hides it because the literal is the
                // receiver of equalsIgnoreCase.
                if ("1".equalsIgnoreCase(reader.chargeMode)) {
                    reader.moreView.setItemVisibility(ChapterLoadResult.PRESENTBUTTON, 0x0);
                } else {
                    reader.moreView.setItemVisibility(ChapterLoadResult.PRESENTBUTTON, 0x8);
                }
                // Download is hidden when downloadAttribute is null or exactly "0", and shown for
                // any other value.
                if (reader.downloadAttribute != null) {
                    if ("0".equals(
                            reader.downloadAttribute)) {
                        reader.moreView.setItemVisibility(ChapterLoadResult.DOWNLOAD, 0x8);
                    } else {
                        reader.moreView.setItemVisibility(ChapterLoadResult.DOWNLOAD, 0x0);
                    }
                } else {
                    reader.moreView.setItemVisibility(ChapterLoadResult.DOWNLOAD, 0x8);
                }

                reader.moreView.setMoreListener(reader.readerMoreListener);

                reader.toolsBar.showMorePopup(reader.moreView, resultType);

                break;
            case ADDTOBOOKSHELF:
                Analytics.onEvent(reader, "bookReaderPage_clickAddBookShelf");
                // Adding to the shelf uses the same online check, then runs shelfLoginListener
                // after login.
                if (NetworkState.getInstance().isNetworkAvailable()) {
                    LoginHelper.runAfterLogin(reader, reader.shelfLoginListener);
                    
                } else {
                    Toast toast;
                    toast = Toast.makeText(reader.context, reader
                            .getString(R.string.network_error_hint), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTtsStateChanged(boolean ttsActive, int ttsState) {
        // Only ttsState 1 is handled and other states are ignored; the refresh task is posted so
        // the container's layout request runs on the handler's thread.
        if (ttsState == 1) {
            reader.handler.post(new ReaderRefreshTask(this));
            if (ttsActive) {
                reader.stopIdleTimer();
            } else {
                // When TTS is not active, the progress popup is reopened unless the key gate is
                // set, a synthesizer exists and its tts_play_state is "2" or "0"; in those cases
                // showTtsMoreView(false) is called instead. Example: hasKeyGate true with state
                // "1" reopens progress, and hasKeyGate false reopens it whatever the state.
                boolean reopenProgress = false;
                if (reader.hasKeyGate
                        && reader.speechSynthesizer != null) {
                    String playState = reader.speechSynthesizer
                            .getParameter("tts_play_state");
                    if (!playState.equals("2") && !playState.equals("0"))
                        reopenProgress = true;
                } else {
                    reopenProgress = true;
                }
                if (reopenProgress) {
                    // Reopening goes through onToolbarButtonClick, so it does nothing while the
                    // book container is not idle.
                    this
                            .onToolbarButtonClick(ChapterLoadResult.PROGRESSBUTTON);
                } else {
                    reader.showTtsMoreView(false);
                }
            }
        }
    }

    @Override
    public void onAutoPlayChanged(boolean autoPlay) {

    }
}
