/*
 * Activity built in code with name and reason fields and a send button. A tap wraps both texts in
 * a formatted string and passes it under "content" to FeedbackSubmitPresenter, which reports back
 * through the handler. Success shows a toast and finishes the activity; failure shows an error
 * toast and keeps the form open.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.presenter.FeedbackSubmitPresenter;
import com.solraren.client.R;

/**
 * Lets a signed-in user recommend a book the store lacks: its name and why, sent as feedback.
 */
public class RecommendBook extends Activity {

    private FeedbackSubmitPresenter presenter;

    /**
     * Created on the main thread with the activity, so the result is handled there; arg1 0 means
     * success and any other value means a network error.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(RecommendBook.this, msg.arg1 == 0 ? R.string.reader_recommend_sent
                    : R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            if (msg.arg1 == 0) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint(R.string.reader_recommend_name);
        layout.addView(name);
        final EditText reason = new EditText(this);
        reason.setHint(R.string.reader_recommend_reason);
        layout.addView(reason);
        Button send = new Button(this);
        send.setText(R.string.reader_recommend_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name sends nothing; the reason may be empty.
                if (name.getText().toString().trim().length() == 0) {
                    return;
                }
                // Each tap builds a new presenter and stores it, so the one held at onDestroy is
                // the latest.
                presenter = new FeedbackSubmitPresenter(RecommendBook.this, handler);
                Bundle bundle = new Bundle();
                // Both texts are trimmed before they fill the format string, so spaces the user
                // typed around them are not sent.
                bundle.putString("content", getString(R.string.reader_recommend_content,
                        name.getText().toString().trim(), reason.getText().toString().trim()));
                presenter.sendRequest(bundle);
            }
        });
        layout.addView(send);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }
}
