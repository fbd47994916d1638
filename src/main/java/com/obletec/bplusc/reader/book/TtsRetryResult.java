/*
 * Dialog body holding one padded text view with the online-voice disconnect message, the same
 * string that SpeakController shows as a toast.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * Body of the dialog shown when read-aloud reaches the chapter end without network: retry or not.
 */
class TtsRetryResult extends LinearLayout {

    TtsRetryResult(Context context) {
        super(context);
        // This is 16 dp in pixels: density 2 gives 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setText(R.string.tts_online_voice_disconnect_toast);
        text.setPadding(padding, padding, padding, padding);
        addView(text);
    }
}
