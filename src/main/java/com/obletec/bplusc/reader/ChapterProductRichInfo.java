/*
 * Shows the book name and the product from the intent, with a buy and a cancel button. Buying
 * sends the ids from the intent and the product through SubscribeContentPresenter. The reply
 * reaches the handler, and onSubscribed sets the result and closes the screen. The static instance
 * lets callers read the product name afterwards.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.solraren.client.R;

/**
 * Purchase screen: shows the product that a reply with status 2016 named (CONTENT_PRODUCT_INFO)
 * and buys it (subscribeContent). The result is 2 when bought, with the price paid in
 * PRODUCT_PRICE, 1 when the user gave up, 3 when the purchase failed.
 */
public class ChapterProductRichInfo extends Activity {

    public static final int RESULT_BOUGHT = 2;

    public static final int RESULT_GIVEN_UP = 1;

    public static final int RESULT_FAILED = 3;

    /** The screen shown last, which the readers ask for the product name after a purchase. */
    private static ChapterProductRichInfo instance;

    private ContentProductInfo productInfo;

    private SubscribeContentPresenter presenter;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onSubscribed(msg.arg1);
        }
    };

    public static ChapterProductRichInfo getInstance() {
        return instance;
    }

    public String getProductName() {
        return productInfo != null ? productInfo.getProductName() : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Null when the extra is missing, which disables buying.
        productInfo = (ContentProductInfo) getIntent().getSerializableExtra("CONTENT_PRODUCT_INFO");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView book = new TextView(this);
        book.setText(getIntent().getStringExtra("BOOKNAME_TAG"));
        layout.addView(book);
        TextView product = new TextView(this);
        product.setText(getString(R.string.reader_product_info, productInfo != null ? productInfo.getProductName() : "",
                productInfo != null && productInfo.curPrice != null ? productInfo.curPrice : ""));
        layout.addView(product);
        Button buy = new Button(this);
        buy.setText(R.string.reader_product_buy);
        buy.setEnabled(productInfo != null);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so one press sends one request.
                v.setEnabled(false);
                subscribe();
            }
        });
        layout.addView(buy);
        Button cancel = new Button(this);
        cancel.setText(R.string.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_GIVEN_UP);
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        // Set as the default, so leaving by the back key also returns RESULT_GIVEN_UP.
        setResult(RESULT_GIVEN_UP);
    }

    private void subscribe() {
        presenter = new SubscribeContentPresenter(this, handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", getIntent().getStringExtra("CONTENT_ID_TAG"));
        bundle.putString("chapterId", getIntent().getStringExtra("CHAPTER_ID_TAG"));
        // productInfo is non-null here, because the buy button is enabled only when it exists.
        bundle.putString("productId", productInfo.getProductId());
        bundle.putString("catalogId", productInfo.getCatalogId());
        bundle.putString("chargeMode", productInfo.getChargeMode());
        presenter.sendRequest(bundle);
    }

    /** Status 0 and 2022 (bought before) count as bought. */
    private void onSubscribed(int status) {
        if (status == 0 || status == 2022) {
            // curPrice goes back as PRODUCT_PRICE; it may be null.
            setResult(RESULT_BOUGHT, new Intent().putExtra("PRODUCT_PRICE", productInfo.curPrice));
        } else {
            Toast.makeText(this, R.string.boutique_reserve_failed, Toast.LENGTH_SHORT).show();
            // Any other status, failed or unexpected, shows a toast and returns RESULT_FAILED.
            setResult(RESULT_FAILED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Null when nothing was bought; cleared so it is not cancelled twice.
            presenter.cancel();
            presenter = null;
        }
    }
}
