/*
 * Untitled dialog built in code: a message line above two equal-width buttons whose clicks go to
 * the BuyTicketCallback's onConfirm and onCancel. setMessage fills the text.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.client.R;

/**
 * Asks whether to buy a month ticket to read on; the buttons go to the BuyTicketCallback.
 */
public class MonthTicketDialog extends Dialog {

    private final TextView messageView;

    /**
     * While this is null, both buttons do nothing.
     */
    private BuyTicketCallback listener;

    public MonthTicketDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is turned into pixels by the screen density, so at density 2.0 the padding is 32
        // px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        layout.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        Button confirm = new Button(context);
        confirm.setText(R.string.button_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not dismiss the dialog; closing it is left to whatever the
                // callback does.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row equally between them.
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button cancel = new Button(context);
        cancel.setText(R.string.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        // The whole layout is built before setContentView, so setMessage works as soon as the
        // constructor returns.
        setContentView(layout);
    }

    public void setListener(BuyTicketCallback listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
