/*
 * Dialog body holding one padded text view with the read-aloud guide string.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * Body of the dialog shown on the first use of read-aloud: no local voice is installed, so the
 * book is read with an online voice, which needs the network.
 */
public class TtsGuideView extends LinearLayout {

    public TtsGuideView(Context context) {
        super(context);
        // This is 16 dp converted to pixels and truncated: with density 1.5 it is 24 px, applied
        // to all four sides.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setText(R.string.reader_tts_guide);
        text.setPadding(padding, padding, padding, padding);
        addView(text);
    }
}
