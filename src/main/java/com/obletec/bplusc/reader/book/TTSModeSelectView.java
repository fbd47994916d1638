/*
 * Builds a row of two equal-width buttons, one per read-aloud mode. A click passes that button's
 * mode to the registered TtsModeSelectListener, and nothing happens while none is set.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ChapterLoadResult;
import com.solraren.client.R;

/**
 * Choice between read-aloud by speech (DEFAULTTTS) and the listen-book edition (HQTTS).
 */
class TTSModeSelectView extends LinearLayout {

    private TtsModeSelectListener modeListener;

    TTSModeSelectView(Context context) {
        super(context);
        addButton(ChapterLoadResult.DEFAULTTTS, R.string.reader_tts_mode_speech);
        addButton(ChapterLoadResult.HQTTS, R.string.reader_tts_mode_listen);
    }

    private void addButton(final ChapterLoadResult mode, int text) {
        Button button = new Button(getContext());
        button.setText(text);
        // The listener is read at click time, so one set after construction still receives clicks.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeListener != null) {
                    modeListener.onTtsModeSelected(mode);
                }
            }
        });
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    void setModeListener(TtsModeSelectListener listener) {
        modeListener = listener;
    }

    /**
     * Both the listener and the buttons go, so no further choice can be reported.
     */
    void release() {
        modeListener = null;
        removeAllViews();
    }
}
