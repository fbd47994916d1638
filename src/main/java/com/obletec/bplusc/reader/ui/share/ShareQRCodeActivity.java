package com.obletec.bplusc.reader.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.solraren.client.R;

/**
 * 二维码分享页：显示分享对话框传来的书名、作者和分享内容。
 */
public class ShareQRCodeActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_qrcode);
        setTitleBarText(R.string.share_qrcode_title);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.share_qrcode_book_name)).setText(intent.getStringExtra(ReaderIntentKeys.KEY_BOOK_NAME));
        ((TextView) findViewById(R.id.share_qrcode_author)).setText(intent.getStringExtra(ReaderIntentKeys.KEY_BOOK_AUTHOR));
        ((TextView) findViewById(R.id.share_qrcode_content)).setText(intent.getStringExtra(ReaderIntentKeys.KEY_SHARE_CONTENT));
    }
}
