/*
 * Shows the price text from the intent and one buy button. Pressing it sends the book id, type 1
 * and the ticket code through SubmitMonthlyTicketPresenter. The reply reaches the handler, which
 * shows a toast, sets the result and always closes the screen.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.presenter.SubmitMonthlyTicketPresenter;
import com.solraren.client.R;

/**
 * Buys the month ticket of a book (TICKETCODE, price in PRICEDESC) with submitMonthlyTicket.
 * The result is RESULT_OK when bought.
 */
public class BuyMonthticket extends Activity {

    private SubmitMonthlyTicketPresenter presenter;

    /**
     * arg1 carries the reply status. Only 0 sets RESULT_OK; otherwise the result stays at the
     * Activity default, RESULT_CANCELED.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                Toast.makeText(BuyMonthticket.this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
            } else {
                Toast.makeText(BuyMonthticket.this, R.string.boutique_reserve_failed, Toast.LENGTH_SHORT).show();
            }
            // The screen closes after any reply, so a failed purchase cannot be retried here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels; at density 2.0 that is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView price = new TextView(this);
        price.setText(getIntent().getStringExtra("PRICEDESC"));
        layout.addView(price);
        Button buy = new Button(this);
        buy.setText(R.string.reader_product_buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once, so repeated taps cannot send a second request.
                v.setEnabled(false);
                // The presenter is created only on a tap, which is why onDestroy checks it for
                // null.
                presenter = new SubmitMonthlyTicketPresenter(BuyMonthticket.this, handler);
                Bundle bundle = new Bundle();
                bundle.putString("contentId", getIntent().getStringExtra("CONTENT_ID_TAG"));
                bundle.putInt("type", 1);
                bundle.putString("ticketCode", getIntent().getStringExtra("TICKETCODE"));
                presenter.sendRequest(bundle);
            }
        });
        layout.addView(buy);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the user left without pressing buy.
        if (presenter != null) {
            presenter.cancel();
        }
    }
}
