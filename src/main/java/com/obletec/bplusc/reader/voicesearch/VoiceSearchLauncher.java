/*
 * Drives one Android SpeechRecognizer session per start call and acts as its RecognitionListener.
 * start checks that recognition is available, creates the recognizer once and listens for
 * free-form speech; the recognizer then calls onResults or onError. Both end in finish, which
 * clears JSWebView.vs_OpenFlag and destroys the recognizer, so the next start makes a fresh one.
 */
package com.obletec.bplusc.reader.voicesearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.TitleBarClickListener;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.JSWebView;
import com.solraren.client.R;

import java.util.ArrayList;

/**
 * 语音搜索：用系统的语音识别把一句话转成文字，交给回调。
 */
public class VoiceSearchLauncher implements RecognitionListener {
    private Context context;
    /** 发起语音搜索的界面，用于日志 */
    private String source;
    /** 识别结果前面附加的文字 */
    private String prefix;
    private TitleBarClickListener callback;
    private SpeechRecognizer recognizer;

    public VoiceSearchLauncher(Context context, String source, String prefix) {
        this.context = context;
        this.source = source;
        this.prefix = prefix;
    }

    public void setCallback(TitleBarClickListener callback) {
        this.callback = callback;
    }

    public void start() {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            Toast.makeText(context, R.string.voice_search_unavailable, Toast.LENGTH_SHORT).show();
            // The flag is cleared on this early exit as well as in finish, so every way out of a
            // search resets it.
            JSWebView.vs_OpenFlag = false;
            return;
        }
        // Reused while a session is open; null again after finish.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for Mandarin (zh-CN) recognition whatever the device locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        Logger.debug("voicesearch", "start from " + source);
        recognizer.startListening(intent);
    }

    private void finish() {
        JSWebView.vs_OpenFlag = false;
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    public void onResults(Bundle results) {
        ArrayList texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // finish runs before the callback, so the old recognizer is already gone if the callback
        // starts another search.
        finish();
        if (texts != null && texts.size() > 0 && callback != null) {
            // Only the top candidate is used; e.g. prefix "a" and best result "b" give "ab".
            callback.onVoiceSearchText(prefix + texts.get(0));
        }
    }

    public void onError(int error) {
        Logger.debug("voicesearch", "recognition error " + error);
        finish();
        // Every error code is handled the same way: logged, session ended and a failure toast
        // shown.
        Toast.makeText(context, R.string.voice_search_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The remaining callbacks are required by RecognitionListener and ignored.
     */
    public void onReadyForSpeech(Bundle params) {
    }

    public void onBeginningOfSpeech() {
    }

    public void onRmsChanged(float rmsdB) {
    }

    public void onBufferReceived(byte[] buffer) {
    }

    public void onEndOfSpeech() {
    }

    public void onPartialResults(Bundle partialResults) {
    }

    public void onEvent(int eventType, Bundle params) {
    }
}
