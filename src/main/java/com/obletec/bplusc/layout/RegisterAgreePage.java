/*
 * Shows the registration agreement as one scrollable block of text built from string resources,
 * under a title bar set to the agreement title. The back key closes the page, and every key event
 * is consumed.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.solraren.client.R;

/**
 * class for register agree page
 */
public class RegisterAgreePage extends CMActivity {

    
    private TextView agreeTextView;
    private StringBuilder agreeText;
    /**
     * Two ideographic spaces (U+3000), used as the paragraph indent for body lines.
     */
    private String indent = "\u3000\u3000";
    
    @Override
    public void onCreate(Bundle bundle)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.register_argee_page);
        buildAgreeText();
        initViews();
    }
    
    @Override
    protected void onDestroy()
    {
        // Empties the text built in onCreate before the activity is torn down.
        agreeText.delete(0, agreeText.length());
        super.onDestroy();
    }

    private void buildAgreeText()
    {
        // The 23 resources form five sections. The headings (1, 7, 12, 18 and 22) start
        // unindented, every other line gets the indent, and a blank line separates sections. The
        // capacity of 500 is only a starting size; the builder grows as needed.
        agreeText = new StringBuilder(500);
        agreeText.append(getString(R.string.register_argee_text_1)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_2)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_3)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_4)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_5)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_6)).append("\n")
                .append("\n")
                .append(getString(R.string.register_argee_text_7)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_8)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_9)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_10)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_11)).append("\n")
                .append("\n")
                .append(getString(R.string.register_argee_text_12)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_13)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_14)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_15)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_16)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_17)).append("\n")
                .append("\n")
                .append(getString(R.string.register_argee_text_18)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_19)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_20)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_21)).append("\n")
                .append("\n")
                .append(getString(R.string.register_argee_text_22)).append("\n")
                .append(indent).append(getString(R.string.register_argee_text_23));
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning true for every event means no key reaches default handling; only the release
        // of back does anything, by finishing the page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            finish();
        }
        return true;
    }

    private void initViews()
    {
        setTitleBarText(getString(R.string.register_agree_tittle));
        setTitleBarBookStoreVisibility(View.GONE);
        
        // Logs the current class name through the tracking library's debug log.
        com.neusoft.track.util.TrackLog.debug("Tovan", "setTitle : " + String.valueOf(getClass()));

        agreeTextView = (TextView) findViewById(R.id.register_argee_textview);
        // ScrollingMovementMethod lets the TextView scroll its own long content without a
        // surrounding scroll view.
        agreeTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        agreeTextView.setText(agreeText.toString());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
