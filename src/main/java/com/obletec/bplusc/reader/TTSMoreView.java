/*
 * Read-aloud control panel built in code: a row of play, stop, timer and more buttons, a hidden
 * timer line, and a hidden "more" section with a speed slider, an engine choice and a voice list.
 * Every button and radio click sends its ChapterLoadResult to the TtsEventListener, and the slider
 * reports to the ReaderPageListener only when released. The update methods only change text,
 * checks and enabled state, so nothing is reported back to the listeners. Radio ids are list
 * positions plus one, and the engine and voice methods rely on that numbering.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.preferences.AppConfig;
import com.solraren.client.R;

/**
 * Read-aloud panel of the online and local readers: play/pause, stop, sleep timer and "more"
 * (speed, online or local engine, voice). Buttons go to the TtsEventListener, the speed slider to
 * the ReaderPageListener.
 */
public class TTSMoreView extends LinearLayout {

    /** Online voices, in list order. */
    private static final ChapterLoadResult[] ONLINE_VOICES = {
            ChapterLoadResult.VOICE_FEMALE, ChapterLoadResult.VOICE_MALE, ChapterLoadResult.VOICE_NET_XIAOLING,
            ChapterLoadResult.VOICE_NET_XIAOYING, ChapterLoadResult.VOICE_NET_XIAOXIN,
            ChapterLoadResult.VOICE_NET_XIAOHUI, ChapterLoadResult.VOICE_NET_DONGBEI,
            ChapterLoadResult.VOICE_NET_GUANGDONG, ChapterLoadResult.VOICE_NET_HUNAN,
            ChapterLoadResult.VOICE_NET_SICHUAN };

    /** Plugin modes of the local voices. */
    private static final int LOCAL_FEMALE_MODE = 10;

    /**
     * Together with LOCAL_FEMALE_MODE, these are the only plugin modes that getModeIndex and
     * getVoice treat as local.
     */
    private static final int LOCAL_MALE_MODE = 11;

    private TtsEventListener eventListener;

    private ReaderPageListener pageListener;

    private final Button playButton;

    private final Button stopButton;

    private final Button timerButton;

    private final TextView timerText;

    private final LinearLayout moreLayout;

    private final RadioGroup engineGroup;

    private final RadioGroup voiceGroup;

    /**
     * This is the last online voice chosen; local voices are never stored here, so getVoice falls
     * back to it for every non-local mode.
     */
    private ChapterLoadResult voice = ChapterLoadResult.VOICE_FEMALE;

    public TTSMoreView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        playButton = addButton(buttons, ChapterLoadResult.TTSPLAYBUTTON, R.string.reader_tts_play);
        stopButton = addButton(buttons, ChapterLoadResult.TTSFINISHBUTTON, R.string.reader_tts_stop);
        timerButton = addButton(buttons, ChapterLoadResult.TTSTIMER, R.string.reader_tts_timer);
        addButton(buttons, ChapterLoadResult.TTSMOREBUTTON, R.string.reader_tts_more);
        addView(buttons);

        timerText = new TextView(context);
        timerText.setVisibility(View.GONE);
        addView(timerText);

        moreLayout = new LinearLayout(context);
        moreLayout.setOrientation(VERTICAL);
        moreLayout.setVisibility(View.GONE);
        SeekBar speedBar = new SeekBar(context);
        // The slider runs from 0 to 100 and starts at the stored voice speed.
        speedBar.setMax(100);
        speedBar.setProgress(AppConfig.getVoiceSpeed());
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag is reported once, when the user lets go, with the same progress in both
                // arguments: released at 60, it calls onPagePositionChanged(60, 60).
                if (pageListener != null) {
                    pageListener.onPagePositionChanged(seekBar.getProgress(), seekBar.getProgress());
                }
            }
        });
        moreLayout.addView(speedBar);

        engineGroup = new RadioGroup(context);
        engineGroup.setOrientation(HORIZONTAL);
        // With the plus-one offset the online radio gets id 1 and the local radio id 2, which
        // setChapterEnd and setSelectedMode check directly.
        addRadio(engineGroup, ChapterLoadResult.TTS_ONLINE, R.string.reader_tts_online, 0);
        addRadio(engineGroup, ChapterLoadResult.TTS_LOCAL, R.string.reader_tts_local, 1);
        moreLayout.addView(engineGroup);

        voiceGroup = new RadioGroup(context);
        voiceGroup.setOrientation(HORIZONTAL);
        // The names array must hold at least ONLINE_VOICES.length + 2 (12) entries; fewer makes
        // the constructor throw ArrayIndexOutOfBoundsException.
        String[] names = getResources().getStringArray(R.array.reader_tts_voices);
        // The online voices get ids 1 to 10 and the two local voices ids 11 and 12; each radio is
        // tagged with its voice constant so setVoice can find it.
        for (int i = 0; i < ONLINE_VOICES.length; i++) {
            addRadio(voiceGroup, ONLINE_VOICES[i], names[i], i);
        }
        addRadio(voiceGroup, ChapterLoadResult.LOC_VOICE_FEMALE, names[ONLINE_VOICES.length], ONLINE_VOICES.length);
        addRadio(voiceGroup, ChapterLoadResult.LOC_VOICE_MALE, names[ONLINE_VOICES.length + 1],
                ONLINE_VOICES.length + 1);
        moreLayout.addView(voiceGroup);
        addView(moreLayout);
    }

    /**
     * Each button reports its type on every click; the returned button is kept so its text and
     * enabled state can change later.
     */
    private Button addButton(LinearLayout row, final ChapterLoadResult type, int text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onAction(type);
                }
            }
        });
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void addRadio(RadioGroup group, final ChapterLoadResult type, CharSequence text, int id) {
        RadioButton radio = new RadioButton(getContext());
        // List position 0 becomes id 1, so any caller of check must add one, as setSelectedMode
        // does.
        radio.setId(id + 1);
        radio.setTag(type);
        radio.setText(text);
        // The click goes to the listener as well as checking the radio; a check made from code
        // does not call this listener.
        radio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onAction(type);
                }
            }
        });
        group.addView(radio);
    }

    /**
     * This resolves the string resource, then delegates to the CharSequence version.
     */
    private void addRadio(RadioGroup group, ChapterLoadResult type, int text, int id) {
        addRadio(group, type, getResources().getText(text), id);
    }

    public void setEventListener(TtsEventListener listener) {
        eventListener = listener;
    }

    public void setTtsEventListener(TtsEventListener listener) {
        setEventListener(listener);
    }

    public void setPageListener(ReaderPageListener listener) {
        pageListener = listener;
    }

    public void setReaderPageListener(ReaderPageListener listener) {
        setPageListener(listener);
    }

    // ---- play state ----

    /** playing: the play button offers pause; active: read-aloud is on (stop and timer usable). */
    public void updatePlayState(boolean playing, boolean loading, boolean active) {
        playButton.setText(playing ? R.string.reader_tts_pause : R.string.reader_tts_play);
        // While loading, the play button is disabled, so no play or pause taps are reported.
        playButton.setEnabled(!loading);
        stopButton.setEnabled(active);
        timerButton.setEnabled(active);
    }

    public void setPlayState(boolean playing, boolean loading, boolean active) {
        updatePlayState(playing, loading, active);
    }

    public void updateTtsState(boolean playing, boolean loading, boolean active) {
        updatePlayState(playing, loading, active);
    }

    /**
     * Each button is set directly here, without the playing, loading and active rules of
     * updatePlayState.
     */
    public void setButtonsEnabled(boolean play, boolean stop, boolean timer) {
        playButton.setEnabled(play);
        stopButton.setEnabled(stop);
        timerButton.setEnabled(timer);
    }

    // ---- engine and voice ----

    /** Shows or hides the speed, engine and voice choices; online picks the engine shown. */
    public void showMore(boolean online) {
        // The engine check is set on every call, while the section's visibility flips: the first
        // call shows it and the next one hides it.
        setChapterEnd(online);
        moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** true: the online engine is in use, false: the local one. */
    public void setChapterEnd(boolean online) {
        // true checks id 1 (online) and false checks id 2 (local).
        engineGroup.check(online ? 1 : 2);
    }

    public void setOnline(boolean online) {
        setChapterEnd(online);
    }

    /** Index of the engine choice for a plugin mode: 1 local (modes 10 and 11), 0 online. */
    public int getModeIndex(int pluginMode) {
        // For example, mode 11 gives 1 and mode 3 gives 0, which matches the engine radios'
        // positions.
        return pluginMode == LOCAL_FEMALE_MODE || pluginMode == LOCAL_MALE_MODE ? 1 : 0;
    }

    public void setSelectedMode(int index) {
        // An index from getModeIndex maps to a radio id: 0 to 1 (online) and 1 to 2 (local).
        engineGroup.check(index + 1);
    }

    /** The voice for a plugin mode: a local voice for modes 10 and 11, else the online one chosen. */
    public ChapterLoadResult getVoice(int pluginMode) {
        // Mode 11 gives the local male voice, 10 the local female voice, and any other mode the
        // remembered online voice.
        if (pluginMode == LOCAL_MALE_MODE) {
            return ChapterLoadResult.LOC_VOICE_MALE;
        }
        if (pluginMode == LOCAL_FEMALE_MODE) {
            return ChapterLoadResult.LOC_VOICE_FEMALE;
        }
        return voice;
    }

    /** The online voice at a list position. */
    public ChapterLoadResult getVoiceItem(int index) {
        // An index out of range, including a negative one, falls back to the first voice: index 10
        // gives VOICE_FEMALE.
        return index >= 0 && index < ONLINE_VOICES.length ? ONLINE_VOICES[index] : ONLINE_VOICES[0];
    }

    public void setVoice(ChapterLoadResult voice) {
        if (voice == null) {
            return;
        }
        // A local voice only checks its radio and leaves the remembered online voice as it was.
        if (voice != ChapterLoadResult.LOC_VOICE_FEMALE && voice != ChapterLoadResult.LOC_VOICE_MALE) {
            this.voice = voice;
        }
        // A voice with no tagged radio leaves the current selection unchanged.
        View radio = voiceGroup.findViewWithTag(voice);
        if (radio != null) {
            voiceGroup.check(radio.getId());
        }
    }

    public void selectVoice(ChapterLoadResult voice) {
        setVoice(voice);
    }

    // ---- sleep timer ----

    /** Shows the timer chosen (TIMER10..TIMER120). */
    public void showTimer(ChapterLoadResult timer) {
        // The number is read from the constant's name: TIMER30 yields 30. A name that is not TIMER
        // followed by digits throws NumberFormatException.
        timerText.setText(getResources().getString(R.string.reader_tts_timer_set,
                Integer.parseInt(timer.name().substring("TIMER".length()))));
        timerText.setVisibility(View.VISIBLE);
    }

    public void selectTimer(ChapterLoadResult timer) {
        showTimer(timer);
    }

    /** Time left of the sleep timer, in milliseconds. */
    public void setTimeLeft(long left) {
        // The remainder is truncated to whole seconds and then split: 125400 ms gives 125 s, shown
        // as 2 minutes 5 seconds.
        long seconds = left / 1000;
        timerText.setText(getResources().getString(R.string.reader_tts_timer_left, seconds / 60, seconds % 60));
        timerText.setVisibility(View.VISIBLE);
    }

    public void hideTimer() {
        timerText.setVisibility(View.GONE);
    }

    public void clearTimer() {
        hideTimer();
    }

    /**
     * Only the timer line is hidden, not the panel itself.
     */
    public void hide() {
        hideTimer();
    }

    public void release() {
        eventListener = null;
        pageListener = null;
        // The buttons stay referenced by the final fields, so the update methods still run
        // afterwards without error but change views that are no longer shown.
        removeAllViews();
    }
}
