/*
 * Stand-in for the iFlytek MSC SDK's SpeechSynthesizer (com.iflytek.cloud.SpeechSynthesizer): hands
 * the text on to Android's android.speech.tts.TextToSpeech and reports playback to the
 * SynthesizerListener on the main thread. Parameters are kept as set; "spd" (0-100, 50 = normal)
 * sets the speech rate, and "tts_play_state" follows playback: "1" requested, "2" speaking,
 * "3" paused, "4" idle. The other keys (voice_name, engine_type, tts_res_path, next_text,
 * book_type, book_title...) are only kept.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final TextToSpeech tts;

    private final Map<String, String> parameters = new HashMap<String, String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SynthesizerListener listener;

    private String text;

    /** Where in the text the current utterance starts (after a resume). */
    private int base;

    /** Start of the part last reported as spoken. */
    private int position;

    /** Id of the current utterance; events of older ones are dropped. */
    private int utterance;

    /**
     * Every call here builds a new synthesizer with its own TextToSpeech engine, whereas the
     * iFlytek SDK keeps one synthesizer instance for the whole process.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        parameters.put("tts_play_state", "4");
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new ProgressListener());
    }

    public void setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** @return 0, or TextToSpeech's error code when the text could not be queued */
    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        this.text = text;
        position = 0;
        return speakFrom(0);
    }

    public void pauseSpeaking() {
        String state = parameters.get("tts_play_state");
        if ("1".equals(state) || "2".equals(state)) {
            utterance++;
            tts.stop();
            parameters.put("tts_play_state", "3");
            if (listener != null) {
                listener.onSpeakPaused();
            }
        }
    }

    /** Speaks on from the part that was being spoken when paused. */
    public void resumeSpeaking() {
        if ("3".equals(parameters.get("tts_play_state"))) {
            speakFrom(position);
            if (listener != null) {
                listener.onSpeakResumed();
            }
        }
    }

    public void stopSpeaking() {
        utterance++;
        tts.stop();
        parameters.put("tts_play_state", "4");
    }

    public void destroy() {
        stopSpeaking();
        tts.shutdown();
    }

    private int speakFrom(int start) {
        String speed = parameters.get("spd");
        if (speed != null) {
            try {
                tts.setSpeechRate(Math.max(0.1f, Integer.parseInt(speed) / 50f));
            } catch (NumberFormatException e) {
                // the rate stays as it was
            }
        }
        base = start;
        utterance++;
        parameters.put("tts_play_state", "1");
        int result = tts.speak(text.substring(start), TextToSpeech.QUEUE_FLUSH, null, String.valueOf(utterance));
        if (result != TextToSpeech.SUCCESS) {
            parameters.put("tts_play_state", "4");
            return result;
        }
        return 0;
    }

    /** TextToSpeech reports on its own thread; the events are handed to the main thread. */
    private class ProgressListener extends UtteranceProgressListener {

        @Override
        public void onStart(final String utteranceId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(utteranceId)) {
                        parameters.put("tts_play_state", "2");
                        if (base == 0) {
                            listener.onSpeakBegin();
                        }
                    }
                }
            });
        }

        @Override
        public void onRangeStart(final String utteranceId, final int start, final int end, int frame) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(utteranceId)) {
                        position = base + start;
                        listener.onSpeakProgress((base + end) * 100 / Math.max(1, text.length()), base + start,
                                base + end);
                    }
                }
            });
        }

        @Override
        public void onDone(final String utteranceId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(utteranceId)) {
                        parameters.put("tts_play_state", "4");
                        listener.onCompleted(null);
                    }
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            onError(utteranceId, TextToSpeech.ERROR);
        }

        @Override
        public void onError(final String utteranceId, final int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(utteranceId)) {
                        parameters.put("tts_play_state", "4");
                        listener.onCompleted(new SpeechError(errorCode, "TextToSpeech error " + errorCode));
                    }
                }
            });
        }

        private boolean isCurrent(String utteranceId) {
            return listener != null && String.valueOf(utterance).equals(utteranceId);
        }
    }
}
