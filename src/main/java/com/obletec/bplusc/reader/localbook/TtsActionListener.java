package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.TtsEventListener;
import com.obletec.bplusc.reader.book.NetworkDialogListener;
import com.obletec.bplusc.reader.book.TTSTimerView;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/**
 * TTS操作监听
 */
class TtsActionListener implements TtsEventListener {
    /**
     * 阅读器
     */
    final LocalBookReader reader;

    TtsActionListener(LocalBookReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void locSubThread(ChapterLoadResult param) {
        // 是否需要同步ui进行更新
        boolean syncUI = true;

        // Every branch ends by saving TTS settings; the menu refresh is skipped only when a state
        // "2" pause hands off to onTtsButtonClick.
        switch (param) {
        case TTS_LOCAL:
            this.reader.resetIdleTimer();
            this.reader.initMediaMessageReciever(false);
            break;
        case TTS_ONLINE:
            this.reader.resetIdleTimer();
            this.reader.initMediaMessageReciever(true);
            break;

        case TTSPLAYBUTTON:
            if (this.reader.ttsEngine != null) {
                this.reader.resetIdleTimer();
                String status = this.reader.ttsEngine
                        .getParameter("tts_play_state");
                // States "1" and "2" take the pause path, "3" resumes through startTts, and "4"
                // stops and then starts again. Any other state does nothing.
                if ("2".equals(status) || "1".equals(status)) {
                    // 正在播放时暂停
                    this.reader.ttsEngine.pauseSpeaking();

                    this.reader.updateTtsIcon(false);
                    this.reader.ttsActive = true;
                    // ttsPausedByUser marks a pause made with the button. The network receiver
                    // restarts reading only while ttsPaused is false.
                    this.reader.ttsPaused = true;
                    this.reader.ttsPausedByUser = true;
                    if (this.reader.ttsPanel != null) {
                        // 需要切换按钮
                        this.reader.ttsPanel.updateButtons(false, false,
                                this.reader.ttsActive);
                    }
                    ReaderSettingsManager.getInstance(this.reader.context).showPaused();

                    // In state "2" the timer is also cancelled and onTtsButtonClick runs, so the
                    // menu refresh at the end is skipped.
                    if (status.equals("2")) {
                        if (this.reader.ttsPanel != null) {
                            this.reader.ttsPanel.resetTimer();
                        }
                        this.reader.cancelTtsTimer();
                        this.reader.onTtsButtonClick();
                        syncUI = false;
                    }
                } else {
                    // Local TTS can start without a network. Online TTS needs an available
                    // network; otherwise a retry dialog replaces any dialog already showing.
                    if ((!this.reader.onlineTts)
                            || NetworkState.getInstance().isAvailable()) {
                        if (this.reader.canPlayTts()) {
                            if (status.equals("3")) {
                                // ttsResetEnabled is cleared only for the resume call to startTts
                                // and is set back right after it.
                                this.reader.ttsResetEnabled = false;
                                this.reader.startTts();
                                this.reader.ttsResetEnabled = true;
                                this.reader.ttsActive = true;
                                this.reader.ttsPaused = false;
                                if (this.reader.ttsPanel != null) {
                                    // 需要切换按钮
                                    this.reader.ttsPanel.updateButtons(true, false,
                                            this.reader.ttsActive);
                                }
                                ReaderSettingsManager
                                        .getInstance(this.reader.context).showPlaying();
                                this.reader.updateTtsIcon(true);
                            } else if (status.equals("4")) {
                                this.reader.stopReading();
                                this.reader.startTts();
                                ReaderSettingsManager
                                        .getInstance(this.reader.context).showPlaying();
                                this.reader.updateTtsIcon(true);
                            }
                        }
                    } else {
                        // 在线听书时网络不可用，提示重试
                        if (this.reader.networkDialog != null
                                && this.reader.networkDialog.isShowing()) {
                            this.reader.networkDialog.dismiss();
                        }
                        ReaderSettingsManager
                                .getInstance(this.reader.context).showPaused();
                        NetworkDialogListener dialogListener = new NetworkDialogListener(
                                this.reader);
                        this.reader.networkDialog = new ReaderDialog(
                                this.reader, 0, 2);
                        this.reader.networkDialog
                                .setDialogListener(dialogListener)
                                .setPositiveButton(R.string.button_retry,
                                        new TtsRetryClickListener(this))
                                .setNegativeButton(R.string.button_cancel,
                                        new TtsCancelClickListener(this));
                        this.reader.networkDialog.setCancelable(true);
                        this.reader.networkDialog.show();
                    }
                }
            }
            break;
        case TTSFINISHBUTTON:
            // Finishing stops reading, shows the TTS panel again if a sub panel is open, and
            // collapses an expanded menu.
            this.reader.resetIdleTimer();
            this.reader.stopReading();
            if (this.reader.menuPanel != null
                    && this.reader.menuPanel.isSubPanelShown()) {
                this.reader.menuPanel.showSubPanel(this.reader.ttsPanel,
                        ChapterLoadResult.TTSFINISHBUTTON);
            }
            if (this.reader.menuPanel != null
                    && !this.reader.menuPanel.isCollapsed()) {
                this.reader.menuPanel.toggle();
            }
            break;
        case TTSMOREBUTTON:
            if (this.reader.ttsPanel != null) {
                this.reader.ttsPanel.showMore(this.reader.onlineTts);
            }
            break;
        case TTSTIMER:
            // 已开启定时则取消定时
            if (this.reader.ttsTimerOn) {
                if (this.reader.ttsPanel != null) {
                    this.reader.ttsPanel.resetTimer();
                }
                this.reader.ttsTimerOn = false;
                this.reader.cancelTtsTimer();
                break;
            }
            // The timer panel opens only in play state "2". It is built once and keeps the
            // reader's timer listener. Unlike TTSPLAYBUTTON, this branch does not check ttsEngine
            // for null.
            if (this.reader.ttsEngine.getParameter("tts_play_state")
                    .equals("2")) {
                if (this.reader.ttsTimerView == null) {
                    this.reader.ttsTimerView = new TTSTimerView(
                            this.reader.context);
                    this.reader.ttsTimerView.setTimerListener(this.reader.ttsTimerListener);
                }
                this.reader.menuPanel.showSubPanel(this.reader.ttsTimerView,
                        ChapterLoadResult.TTSTIMER);
            }
            break;
        default:
            break;
        }

        // 保存播放设置
        this.reader.saveTtsSettings();
        if (syncUI) {
            this.reader.refreshMenu();
        }
    }

    @Override
    public void locMainThread(ChapterLoadResult param) {
        // Main-thread events reset the idle timer first; settings are saved and the menu refreshed
        // after the reader has handled the event.
        this.reader.resetIdleTimer();
        this.reader.onTtsEvent(param);
        // 保存播放设置
        this.reader.saveTtsSettings();
        this.reader.refreshMenu();
    }
}
