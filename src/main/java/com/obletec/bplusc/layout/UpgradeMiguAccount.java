/*
 * A screen for an account migration or sync step, chosen by the "from" extra. With "upgrade", it
 * shows the upgrade and abort buttons. Given an account of at least 11 characters, the upgrade
 * button opens SetMiguPwdActivity for a result, and a "0" result from it finishes this screen. Any
 * other "from" value shows the sync text with the abort row hidden, and abort simply finishes.
 */
package com.obletec.bplusc.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.solraren.client.R;

/*
 * 迁移帐户
 */
public class UpgradeMiguAccount extends CMActivity implements View.OnClickListener {
    private Button upgradeButton;
    private Button abortButton;
    private LinearLayout linearLayout;
    private TextView tipTextView;
    private String from;
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_migu_account_upgrade);

        // 迁移按钮
        upgradeButton = (Button) findViewById(R.id.migu_upgrade);
        // 暂不迁移
        abortButton = (Button) findViewById(R.id.migu_upgrade_abort);

        // 暂不迁移,布局
        linearLayout = (LinearLayout) findViewById(R.id.migu_upgrade_line);
        tipTextView = (TextView) findViewById(R.id.migu_upgrade_tip);

        Intent intent = getIntent();
        // Both extras come from the launching intent and either may be null; a null "from" takes
        // the sync branch, because "upgrade".equals(null) is false.
        from = intent.getStringExtra("from");
        username = intent.getStringExtra("account");

        // 迁移
        if ("upgrade".equals(from)) {
            upgradeButton.setText(R.string.migu_upgrade_by_key);
            upgradeButton.setOnClickListener(this);
            abortButton.setVisibility(View.VISIBLE);
            abortButton.setOnClickListener(this);
            linearLayout.setVisibility(View.VISIBLE);
        }
        // 同步
        else {
            upgradeButton.setText(R.string.migu_goon);
            abortButton.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            tipTextView.setText(R.string.migu_syn_info);
            tipTextView.setText(R.string.migu_info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.migu_upgrade: {

            // 手机号
            if (isValidPhone(username)) {
                // 迁移
                if ("upgrade".equals(from)) {

                    // Started from CMActivity.getCurrentActivity() rather than from this activity,
                    // so the result goes to whichever activity is current. When that is this
                    // screen, onActivityResult below finishes on "0".
                    Intent intent_pwd = new Intent(CMActivity.getCurrentActivity(), SetMiguPwdActivity.class);
                    intent_pwd.putExtra("account", username);
                    CMActivity.getCurrentActivity().startActivityForResult(intent_pwd,Activity.RESULT_FIRST_USER);
                }
            }
            // 帐号输入错误的手机号
            else {
                // Shown for any account shorter than 11 characters.
                showMessageDialog(getString(R.string.title_wrong_phonenumber),
                        getString(R.string.register_wrong_number));
            }
        }
            break;

        case R.id.migu_upgrade_abort: {
            finish();
        }
            break;

        default:
            break;
        }
    }

    /**
     * Common dialog, with only one confirm event.
     * 
     * @param title : Title of the dialog.
     * @param message : Message of the dialog.
     */
    public void showMessageDialog(String title, String message) {
        // Built with this activity as its context, unlike the static helper in
        // SetNewPassword2UserName; the confirm button only dismisses the dialog.
        final ReaderDialog dialog = new ReaderDialog(this, 0, 0);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setMessageLineSpacing(0f, 1.25f);
        int btnPadding = (int) getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setMessagePadding(btnPadding, btnPadding, btnPadding, btnPadding);
        dialog.setConfirmButton(R.string.button_confirm, new DialogConfirmListener(dialog));
        dialog.show();
    }

    private boolean isValidPhone(String username) {
        // Only length is checked, with no digit or prefix test. For example, "12345678901" (11
        // characters) passes and "1234567890" (10 characters) fails.
        if (username.length() >= 11) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is examined, and data must then be non-null. A "0" in
        // migu_upgrade_result, as MiguPwdResultHandler sets it, finishes this screen.
        if (Activity.RESULT_OK == resultCode) {
            String result = data.getStringExtra("migu_upgrade_result");

            if ("0".equals(result)) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {

        upgradeButton = null;
        abortButton = null;

        super.onDestroy();
    }
}
