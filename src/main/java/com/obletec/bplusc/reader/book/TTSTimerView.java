/*
 * Builds a row of equal-width buttons, one per sleep-timer value, in TIMERS order. A click passes
 * its value to the TtsTimerCallback set through setTimerListener, or does nothing while none is
 * set.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;

/**
 * Sleep timer choices of read-aloud: 10, 20, 30, 60, 90 or 120 minutes.
 */
public class TTSTimerView extends LinearLayout {

    private static final ChapterLoadResult[] TIMERS = { ChapterLoadResult.TIMER10, ChapterLoadResult.TIMER20,
            ChapterLoadResult.TIMER30, ChapterLoadResult.TIMER60, ChapterLoadResult.TIMER90,
            ChapterLoadResult.TIMER120 };

    private TtsTimerCallback timerListener;

    public TTSTimerView(Context context) {
        super(context);
        for (final ChapterLoadResult timer : TIMERS) {
            Button button = new Button(context);
            // The minute count comes from the constant's name: TIMER30 loses its TIMER prefix,
            // leaving 30, which fills reader_tts_minutes. An entry whose suffix is not an integer
            // would throw NumberFormatException while the view is built.
            button.setText(getResources().getString(R.string.reader_tts_minutes,
                    Integer.parseInt(timer.name().substring("TIMER".length()))));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timerListener != null) {
                        timerListener.onTimerSelected(timer);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setTimerListener(TtsTimerCallback listener) {
        timerListener = listener;
    }
}
