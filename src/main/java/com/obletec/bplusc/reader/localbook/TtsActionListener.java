/*
 * Turns TTS panel actions into changes on LocalBookReader: local or online voice, play/pause,
 * finish, the more panel and the sleep timer, with every other action passed to onSettingEvent.
 * Play/pause reads the synthesizer's tts_play_state parameter and branches on its value. It keeps
 * the reader's ttsActive and ttsPaused flags, the more view's buttons and the shared
 * ReaderSettingsManager indicator in step. After every action the TTS settings are saved, and the
 * tools bar is refreshed unless the action handed off to onTtsButtonClick.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.TtsEventListener;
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
    public void onAction(ChapterLoadResult param) {
        // 是否需要同步ui进行更新
        boolean syncUI = true;

        switch (param) {
        case TTS_LOCAL:
            // A voice choice restarts the auto-hide timer and records whether the network voice is
            // used.
            this.reader.startHideTimer();
            this.reader.setNetworkVoiceFlag(false);
            break;
        case TTS_ONLINE:
            this.reader.startHideTimer();
            this.reader.setNetworkVoiceFlag(true);
            break;

        case TTSPLAYBUTTON:
            // Play/pause does nothing when no synthesizer exists, though settings are still saved
            // afterward.
            if (this.reader.speechSynthesizer != null) {
                this.reader.startHideTimer();
                String status = this.reader.speechSynthesizer
                        .getParameter("tts_play_state");
                // States 1 and 2 pause. State 2 also clears the timer, cancels the reader's timer
                // and calls onTtsButtonClick, which turns off the tools bar refresh at the end.
                if ("2".equals(status) || "1".equals(status)) {
                    // 正在播放时暂停
                    this.reader.speechSynthesizer.pauseSpeaking();

                    this.reader.syncTtsState();
                    this.reader.ttsActive = true;
                    this.reader.ttsPaused = true;
                    this.reader.ttsPaused = true;
                    if (this.reader.ttsMoreView != null) {
                        // 需要切换按钮
                        this.reader.ttsMoreView.setPlayState(false, false,
                                this.reader.ttsActive);
                    }
                    ReaderSettingsManager.getInstance(this.reader.context).showPaused();

                    if (status.equals("2")) {
                        if (this.reader.ttsMoreView != null) {
                            this.reader.ttsMoreView.clearTimer();
                        }
                        this.reader.cancelTimer();
                        this.reader.onTtsButtonClick();
                        syncUI = false;
                    }
                } else {
                    // Resuming is allowed at any time for the local voice, and for the online
                    // voice only while the network is available; otherwise a retry dialog is
                    // shown.
                    if ((!this.reader.networkVoice)
                            || NetworkState.getInstance().isAvailable()) {
                        // Without audio focus the tap changes nothing.
                        if (this.reader.isAudioFocusHeld()) {
                            // State 3 resumes, with autoStartListening off during startTtsPlayback
                            // and set back on afterward. State 4 stops reading and starts over.
                            // Any other state is left as it is.
                            if (status.equals("3")) {
                                this.reader.autoStartListening = false;
                                this.reader.startTtsPlayback();
                                this.reader.autoStartListening = true;
                                this.reader.ttsActive = true;
                                this.reader.ttsPaused = false;
                                if (this.reader.ttsMoreView != null) {
                                    // 需要切换按钮
                                    this.reader.ttsMoreView.setPlayState(true, false,
                                            this.reader.ttsActive);
                                }
                                ReaderSettingsManager
                                        .getInstance(this.reader.context).showPlaying();
                                this.reader.syncTtsState();
                            } else if (status.equals("4")) {
                                this.reader.stopReading();
                                this.reader.startTtsPlayback();
                                ReaderSettingsManager
                                        .getInstance(this.reader.context).showPlaying();
                                this.reader.syncTtsState();
                            }
                        }
                    } else {
                        // 在线听书时网络不可用，提示重试
                        if (this.reader.readerDialog != null
                                && this.reader.readerDialog.isShowing()) {
                            this.reader.readerDialog.dismiss();
                        }
                        ReaderSettingsManager
                                .getInstance(this.reader.context).showPaused();
                        NetworkDialogListener dialogListener = new NetworkDialogListener(
                                this.reader);
                        // The retry and cancel buttons get listeners that hold this object.
                        this.reader.readerDialog = new ReaderDialog(
                                this.reader, 0, 2);
                        this.reader.readerDialog
                                .setDialogListener(dialogListener)
                                .setPositiveButton(R.string.button_retry,
                                        new TtsRetryClickListener(this))
                                .setNegativeButton(R.string.button_cancel,
                                        new TtsCancelClickListener(this));
                        this.reader.readerDialog.setCancelable(true);
                        this.reader.readerDialog.show();
                    }
                }
            }
            break;
        case TTSFINISHBUTTON:
            // Finishing stops reading, switches an open panel to the finish panel and toggles a
            // visible tools bar.
            this.reader.startHideTimer();
            this.reader.stopReading();
            if (this.reader.toolsBar != null
                    && this.reader.toolsBar.isPanelShowing()) {
                this.reader.toolsBar.showPanel(this.reader.ttsMoreView,
                        ChapterLoadResult.TTSFINISHBUTTON, false);
            }
            if (this.reader.toolsBar != null
                    && !this.reader.toolsBar.isHidden()) {
                this.reader.toolsBar.toggle();
            }
            break;
        case TTSMOREBUTTON:
            if (this.reader.ttsMoreView != null) {
                // The more panel is told whether the online voice is in use.
                this.reader.ttsMoreView.showMore(this.reader.networkVoice);
            }
            break;
        case TTSTIMER:
            // 已开启定时则取消定时
            if (this.reader.timerRunning) {
                if (this.reader.ttsMoreView != null) {
                    this.reader.ttsMoreView.clearTimer();
                }
                this.reader.timerRunning = false;
                this.reader.cancelTimer();
                break;
            }
            // A timer panel opens only while the play state is 2; the view is created once and
            // uses the reader's timer listener.
            if (this.reader.speechSynthesizer.getParameter("tts_play_state")
                    .equals("2")) {
                if (this.reader.ttsTimerView == null) {
                    this.reader.ttsTimerView = new TTSTimerView(
                            this.reader.context);
                    this.reader.ttsTimerView.setTimerListener(this.reader.ttsTimerListener);
                }
                this.reader.toolsBar.showPanel(this.reader.ttsTimerView,
                        ChapterLoadResult.TTSTIMER, false);
            }
            break;
        default:
            // the panel's voice choices are reader settings
            this.reader.onSettingEvent(param);
            break;
        }

        // 保存播放设置
        this.reader.saveTtsSettings();
        if (syncUI) {
            this.reader.toolsBar.refresh();
        }
    }

    @Override
    public void onTimerAction(ChapterLoadResult param) {
        // A timer choice restarts auto-hide and goes through onSettingEvent like other settings,
        // then saves and always refreshes the bar.
        this.reader.startHideTimer();
        this.reader.onSettingEvent(param);
        // 保存播放设置
        this.reader.saveTtsSettings();
        this.reader.toolsBar.refresh();
    }
}
