/*
 * Has no layout: onCreate hands the share text to an SMS app as the sms_body extra of an
 * ACTION_SENDTO "smsto:" intent with no recipient. It then finishes at once, whether or not an app
 * started.
 */
package com.obletec.bplusc.reader.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.solraren.client.R;

/**
 * 短信分享：把分享对话框给出的分享内容交给系统短信程序编辑发送，然后关闭。
 */
public class ShareSMSActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", getIntent().getStringExtra(ReaderIntentKeys.KEY_SHARE_CONTENT));
        // If no app can take the intent, a toast is shown instead of a crash.
        try {
            startActivity(smsIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.share_sms_unavailable, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
