/*
 * Shows the account from the account extra and lets the user set a new password for it. Both
 * password fields start with their text hidden, and their padding is chosen by screen width. Each
 * click trims both inputs and runs validatePasswords on them. Only when validation passes does
 * requestSetPassword encrypt the password and send it, with the identity id, through
 * MiguUpgradePresenter, whose reply goes to MiguPwdResultHandler.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.AuthenticateXmlParser;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.MiguUpgradePresenter;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.EditText4Password;
import com.solraren.client.R;

public class SetMiguPwdActivity extends CMActivity implements View.OnClickListener {
    
    private final String TAG = "SetMiguPwdActivity";
    
    private String account; //账号
    private String newPassword; //新密码
    private String confirmPassword; //确认密码
    
    private TextView accountTextView;
    private EditText4Password newPasswordEdit; //新密码输入框
    private EditText4Password confirmPasswordEdit; //确认密码输入框
    private Button confirmButton; //确认按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_migu_pwd);
        
        account = getIntent().getStringExtra("account");
        accountTextView = (TextView) findViewById(R.id.account);
        // The account text is formatted into the migu_account resource string before it is
        // displayed.
        String accountText = String.format(getResources().getString(R.string.migu_account), account);
        accountTextView.setText(accountText);
        
        newPasswordEdit = (EditText4Password) findViewById(R.id.migu_pwd1);
        confirmPasswordEdit = (EditText4Password) findViewById(R.id.migu_pwd2);
        confirmButton = (Button) findViewById(R.id.set_psd_OK_button);
        confirmButton.setOnClickListener(this);
        initPasswordVisibility();
    }
    
    /**
     * 设置密码输入框的可见性状态
     * 初始状态为不可见
     */
    private void initPasswordVisibility() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //默认密码不可见
        newPasswordEdit.setDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_password_hide), null, true);
        confirmPasswordEdit.setDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_password_hide), null, true);

        // Padding is in pixels and depends on screen width: exactly 1440 gives 25 left and 40
        // right, 480 or less gives 25 and 10, and any other width, such as 1080, gives 15 and 30.
        if (dm.widthPixels == 1440) {
            newPasswordEdit.setPadding(25, 0, 40, 0);
            confirmPasswordEdit.setPadding(25, 0, 40, 0);
        } else if (dm.widthPixels <= 480) {
            newPasswordEdit.setPadding(25, 0, 10, 0);
            confirmPasswordEdit.setPadding(25, 0, 10, 0);
        } else {
            newPasswordEdit.setPadding(15, 0, 30, 0);
            confirmPasswordEdit.setPadding(15, 0, 30, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Both inputs are trimmed, so spaces around a password are never sent and do not count
        // toward the six-character minimum.
        newPassword = newPasswordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();
        if (validatePasswords(newPassword, confirmPassword)) {
            requestSetPassword();
        }
    }

    /**
     * 发送设置咪咕帐号密码请求
     */
    private void requestSetPassword() {
        // The password is encrypted by LoginModel before it goes into the bundle, and the identity
        // id comes from the shared AuthenticateXmlParser.
        String partlyEncrypt = LoginModel.getInstance(this).encryptPassword(newPassword);
        Bundle bundle = new Bundle();
        bundle.putString("identityId", AuthenticateXmlParser.getInstance().getIdentityId());
        bundle.putString("pwd", partlyEncrypt);
        // A new presenter is created for each valid click and not kept; its result arrives on
        // handler.
        new MiguUpgradePresenter(this, handler).sendRequest(bundle);
    }

    /**
     * Created at construction, before onCreate runs.
     */
    private Handler handler = new MiguPwdResultHandler(this);
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The field references are dropped before super.onDestroy runs.
        newPasswordEdit = null;
        confirmPasswordEdit = null;
        super.onDestroy();
    }

    /**
     * Method to validate the input passwords. If passwords are not same or
     * empty, return false, otherwise true.
     * @param newPassword1 the password first input.
     * @param newPassword2 the password second input.
     * @return true if input passwords are successfully validated, otherwise false.
     */
    private boolean validatePasswords(String newPassword1, String newPassword2) {
        // Validate input password
        if (StringUtil.isEmpty(newPassword1)) {
            Toast.makeText(SetMiguPwdActivity.this, getString(R.string.toast_input_new_password), Toast.LENGTH_LONG).show();
            newPasswordEdit.setFocusable(true);
            newPasswordEdit.requestFocus();
            return false;
        } else if (newPassword1.length() < 6){
            Toast.makeText(SetMiguPwdActivity.this, getString(R.string.wlan_error_message_password_length_less_than_six), Toast.LENGTH_LONG).show();
            newPasswordEdit.setFocusable(true);
            newPasswordEdit.requestFocus();
            return false;
        }
        
        // Validate confirmed password
        if (StringUtil.isEmpty(newPassword2)) {
            Toast.makeText(SetMiguPwdActivity.this, getString(R.string.toast_input_confirm_password), Toast.LENGTH_LONG).show();
            confirmPasswordEdit.setFocusable(true);
            confirmPasswordEdit.requestFocus();
            return false;
        } else if (newPassword2.length() < 6){
            Toast.makeText(SetMiguPwdActivity.this, getString(R.string.wlan_error_message_password_length_less_than_six), Toast.LENGTH_LONG).show();
            confirmPasswordEdit.setFocusable(true);
            confirmPasswordEdit.requestFocus();
            return false;
        }
        
        // A mismatch shows a toast but moves focus to neither field.
        if (!newPassword1.equals(newPassword2)) {
            Toast.makeText(SetMiguPwdActivity.this, getString(R.string.error_check_againPassword), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }
}
