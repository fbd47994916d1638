/*
 * Central handler for TTS toolbar and panel actions. onAction switches on the action type to
 * pause, resume or restart the speech synthesizer, stop speech, open the more or timer panels,
 * switch between online and local engines, set timers or pick a voice. After every action it saves
 * voice settings and restarts the idle timer, except after a pause from play state 2. If the
 * network is missing when play is pressed at chapter end, it opens a retry dialog backed by
 * NetworkDialogRetryListener and NetworkDialogCancelListener. Timer choices from the timer view
 * arrive through the owned TtsTimerListener.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.ChapterLoadResult;
import com.obletec.bplusc.reader.ReaderSettingsManager;
import com.obletec.bplusc.reader.TtsEventListener;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.solraren.client.R;

/** Listener for TTS play/pause/timer actions. */
class TtsActionListener implements TtsEventListener {
    final BookReader reader;

    /** Listener for TTS timer selections. */
    private TtsTimerCallback timerListener;

    TtsActionListener(BookReader reader) {
        this.reader = reader;
        this.timerListener = new TtsTimerListener(this);
    }

    @Override
    public void onAction(ChapterLoadResult type) {
        // Cleared only on the pause path from play state 2, where the timer is cancelled and the
        // idle timer must not restart.
        boolean resetIdleTimer = true;
        Logger.d(reader.logTag, "zxc tts type = " + type.toString());
        switch (type) {
            case TTSPLAYBUTTON:
                if (reader.speechSynthesizer != null) {
                    reader.reportTtsUsage();
                    // States 1 and 2 take the pause branch, 3 resumes, and 4 stops and restarts.
                    // Any other value does nothing beyond the common tail of onAction.
                    String playState = reader.speechSynthesizer.getParameter("tts_play_state");
                    if (playState.equals("2") || playState.equals("1")) {
                        // Currently playing - pause TTS
                        reader.speechSynthesizer.pauseSpeaking();
                        reader.setAudioFocus(false);
                        // hasKeyGate and backPressed together record a user pause. backPressed
                        // keeps ReaderBroadcastReceiver from calling pauseAndSaveProgress on
                        // reconnect.
                        reader.hasKeyGate = true;
                        reader.backPressed = true;
                        reader.voiceChanged = true;
                        if (reader.ttsMoreView != null) {
                            reader.ttsMoreView.updatePlayState(false, false, reader.hasKeyGate);
                        }
                        ReaderSettingsManager.getInstance(reader).onTtsPaused();
                        // In state 2, a pause also ends the TTS timer: the timer view is hidden,
                        // the timer is cancelled and the toolbar is refreshed.
                        if (playState.equals("2")) {
                            if (reader.ttsMoreView != null) {
                                reader.ttsMoreView.hideTimer();
                            }
                            reader.cancelTimer();
                            reader.refreshTtsToolbar();
                            resetIdleTimer = false;
                        }
                    } else {
                        // With chapterEnd set and no network, any open ttsDialog is replaced by a
                        // fresh retry dialog instead of resuming playback.
                        if (reader.chapterEnd && !NetworkState.getInstance().isNetworkAvailable()) {
                            if (reader.ttsDialog != null && reader.ttsDialog.isShowing()) {
                                reader.ttsDialog.dismiss();
                            }
                            ReaderSettingsManager.getInstance(reader).onTtsPaused();
                            TtsRetryResult retryContent = new TtsRetryResult(reader);
                            reader.ttsDialog = new ReaderDialog(reader, 0, 2);
                            reader.ttsDialog.setContent(retryContent)
                                    .setPositiveButton(R.string.button_retry, new NetworkDialogRetryListener(this))
                                    .setNegativeButton(R.string.button_cancel, new NetworkDialogCancelListener(this));
                            reader.ttsDialog.setCancelable(true);
                            reader.ttsDialog.show();
                        } else if (reader.requestAudioFocus()) {
                            if (playState.equals("3")) {
                                // Currently paused - resume TTS
                                reader.setAudioFocus(true);
                                // After a call, playback is restarted through startTtsPlayback
                                // rather than resumed. ignoreFocusChange is cleared around that
                                // call and set to true afterwards.
                                if (reader.isCallActive) {
                                    reader.isCallActive = false;
                                    reader.ignoreFocusChange = false;
                                    reader.startTtsPlayback();
                                    reader.ignoreFocusChange = true;
                                } else {
                                    reader.speechSynthesizer.resumeSpeaking();
                                }
                                reader.hasKeyGate = true;
                                reader.backPressed = false;
                                if (reader.ttsMoreView != null) {
                                    reader.ttsMoreView.updatePlayState(true, false, reader.hasKeyGate);
                                }
                                ReaderSettingsManager.getInstance(reader).onTtsStarted();
                            } else if (playState.equals("4")) {
                                // Stopped - start fresh
                                reader.stopSpeaking2();
                                reader.setAudioFocus(true);
                                reader.startTtsPlayback();
                                ReaderSettingsManager.getInstance(reader).onTtsStarted();
                            }
                        }
                    }
                }
                break;
            // Stops speech, then collapses any open tools panel and hides a visible tools bar.
            case TTSFINISHBUTTON:
                reader.reportTtsUsage();
                reader.stopSpeaking2();
                if (reader.toolsBar != null && reader.toolsBar.isPanelShown()) {
                    reader.toolsBar.togglePanel(reader.ttsMoreView, type);
                }
                if (reader.toolsBar != null && !reader.toolsBar.isHidden()) {
                    reader.toolsBar.hide();
                }
                break;
            case TTSMOREBUTTON:
                if (reader.ttsMoreView != null) {
                    reader.ttsMoreView.showMore(reader.chapterEnd);
                }
                break;
            case TTS_ONLINE:
                Logger.d(reader.logTag, "zxc tts type = TTS_ONLINE in");
                reader.reportTtsUsage();
                reader.switchVoiceEngine(true);
                break;
            case TTS_LOCAL:
                Logger.d(reader.logTag, "zxc tts type = TTS_LOCAL in");
                reader.reportTtsUsage();
                reader.switchVoiceEngine(false);
                break;
            case TTSTIMER:
                // A TTSTIMER press while a timer runs clears that timer. Otherwise the timer panel
                // opens only in play state 2, and the view is built on first use.
                if (reader.isTimerActive) {
                    if (reader.ttsMoreView != null) {
                        reader.ttsMoreView.hideTimer();
                    }
                    reader.isTimerActive = false;
                    reader.cancelTimer();
                    break;
                }
                String ttsState = reader.speechSynthesizer.getParameter("tts_play_state");
                if (ttsState.equals("2")) {
                    if (reader.ttsTimerView == null) {
                        reader.ttsTimerView = new TTSTimerView(reader.context);
                        reader.ttsTimerView.setTimerListener(timerListener);
                    }
                    reader.toolsBar.togglePanel(reader.ttsTimerView, type);
                }
                break;
            // Direct timer actions set the timer without touching isTimerActive, unlike selections
            // made through TtsTimerListener.
            case TIMER10:
            case TIMER30:
            case TIMER60:
            case TIMER120:
                reader.setTimer(type);
                break;
            // A voice chosen in the panel's list.
            case VOICE_FEMALE:
            case VOICE_MALE:
            case VOICE_NET_XIAOLING:
            case VOICE_NET_XIAOYING:
            case VOICE_NET_XIAOXIN:
            case VOICE_NET_XIAOHUI:
            case VOICE_NET_DONGBEI:
            case VOICE_NET_GUANGDONG:
            case VOICE_NET_HUNAN:
            case VOICE_NET_SICHUAN:
            case LOC_VOICE_FEMALE:
            case LOC_VOICE_MALE:
                reader.selectVoice(type);
                break;
            default:
                break;
        }
        // Runs for every action type, including unhandled ones and the early break from TTSTIMER.
        reader.saveVoiceSettings();
        if (resetIdleTimer) {
            reader.startIdleTimer();
        }
    }

    @Override
    public void onTimerAction(ChapterLoadResult type) {
        reader.reportTtsUsage();
        reader.resetTimer(type);
        reader.saveVoiceSettings();
        reader.startIdleTimer();
    }
}
