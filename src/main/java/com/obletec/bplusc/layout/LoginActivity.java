/*
 * Drives the login screen. Clicks start a password or visitor login through LoginModel.
 * Third-party authorization arrives in sendResult and, after a short delay, becomes a third-party
 * registration request. Every login outcome comes back as a message to loginListener and ends in
 * handleLoginResult. Before a password login the typed account is written into AppConfig and the
 * old values are kept so that a failure can put them back. On success or a back-key exit the
 * waiting LoginHelper task is taken and run or cancelled.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.RegUserByThirdPartyPresenter;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.CancelCallback;
import com.obletec.bplusc.view.EditText4Password;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.NewEditTextWithDel;
import com.solraren.client.R;

/**
 * 登录页：帐号密码登录、游客登录、注册（WLanRegister）、找回密码（ResetPasswordMain）和第三方登录。
 * Extras：touristLogin 显示游客登录入口，tpTokenExpired 第三方登录已过期。
 * 登录成功后执行LoginHelper里等待的操作并返回RESULT_OK；取消时通知该操作。
 */
public class LoginActivity extends CMActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    /**
     * Request codes for the screens started with startActivityForResult; onActivityResult uses
     * them to tell the register result from the reset-password result.
     */
    private static final int REQUEST_REGISTER = 1;

    private static final int REQUEST_RESET_PASSWORD = 2;

    /** 微博开放平台分配给应用的App Key和授权回调页 */
    static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    static final String WEIBO_REDIRECT_URL = "YOUR_WEIBO_REDIRECT_URL";

    /** 登录方式 */
    enum LoginType {
        /**
         * A value's ordinal travels through pendingY and is turned back with LoginType.values(),
         * so reordering these constants changes which type is restored.
         */
        USER_PASSWORD,
        VISITOR,
        WEIXIN,
        Sina_WeiBo_SDK
    }

    /** 登录页是否在前台 */
    public static boolean isVisible = false;

    /** 当前的登录页，关闭后为null */
    public static LoginActivity currentInstance = null;

    private NewEditTextWithDel accountInput;

    private EditText4Password passwordInput;

    private Button loginButton;

    private LoadingDialog progressDialog;

    /** 第三方帐号信息（sendResult收到），注册第三方用户时发给服务器 */
    private Bundle thirdPartyResult;

    /** 登录前保存的帐号密码，登录失败时恢复 */
    private String savedUserName;

    private String savedPassword;

    LoginType loginType = LoginType.USER_PASSWORD;

    /** 新浪微博登录按钮，微博登录失败后释放 */
    WeiboLoginButton loginModelWeiBo;

    /** 登录按钮是否可用由登录页自己控制 */
    final LoginActivity loginController = this;

    /** 延时发送第三方注册请求的参数，-100表示没有 */
    int pendingX = -100;

    /**
     * Set in sendResult to the ordinal of WEIXIN or Sina_WeiBo_SDK; the -100 default is the same
     * value sendRegisterUserByMiguRequest rejects as a missing type.
     */
    int pendingY = -100;

    /** 接收LoginModel的登录结果 */
    Handler loginListener = new LoginResultListener(this);

    private Handler thirdPartyHandler = new LoginThirdPartyHandler(this);

    /**
     * Receives the delayed message 0 posted by sendResult.
     */
    private Handler delayHandler = new LoginDelayHandler(this);

    /** 登录失败对话框的选择：202 重新登录 */
    private Handler dialogHandler = new LoginDialogResultHandler(this);

    public static LoginActivity getInstance() {
        return currentInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        currentInstance = this;
        setTitleBarText(R.string.menu_login);

        accountInput = (NewEditTextWithDel) findViewById(R.id.login_account_edittext);
        passwordInput = (EditText4Password) findViewById(R.id.login_password_edittext);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        findViewById(R.id.login_register_text).setOnClickListener(this);
        findViewById(R.id.login_forget_password_text).setOnClickListener(this);
        Button visitorButton = (Button) findViewById(R.id.login_visitor_button);
        visitorButton.setOnClickListener(this);
        loginModelWeiBo = (WeiboLoginButton) findViewById(R.id.login_weibo_button);
        loginModelWeiBo.setWeiboAuthInfo(new com.sina.weibo.sdk.a.a_2(this, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, ""));

        accountInput.setText(AppConfig.getUserName());

        Intent intent = getIntent();
        // touristLogin decides whether the visitor button shows; without the extra it is hidden.
        visitorButton.setVisibility(intent.getBooleanExtra("touristLogin", false) ? View.VISIBLE : View.GONE);
        if (intent.getBooleanExtra("tpTokenExpired", false)) {
            TextView tipView = (TextView) findViewById(R.id.login_tip_text);
            tipView.setText(R.string.login_tp_token_expired);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isVisible = false;
        // The static is cleared only if it still points at this activity, so destroying an older
        // login screen does not unset a newer one.
        if (currentInstance == this) {
            currentInstance = null;
        }
        dismissProgressDialog();
        if (loginModelWeiBo != null) {
            loginModelWeiBo.release();
            loginModelWeiBo = null;
        }
        // Pending handler messages are dropped so that no login or delayed registration result
        // arrives after the activity is gone.
        loginListener.removeCallbacksAndMessages(null);
        thirdPartyHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            startPasswordLogin();
        } else if (id == R.id.login_register_text) {
            startActivityForResult(new Intent(this, WLanRegister.class), REQUEST_REGISTER);
        } else if (id == R.id.login_forget_password_text) {
            Intent intent = new Intent(this, ResetPasswordMain.class);
            // The typed account is passed on so the reset screen can start with it.
            intent.putExtra("Username", accountInput.getText().toString().trim());
            startActivityForResult(intent, REQUEST_RESET_PASSWORD);
        } else if (id == R.id.login_visitor_button) {
            // Visitor login sets loginType before the request, so restoreCredentials, which acts
            // only for USER_PASSWORD, leaves the saved account alone on failure.
            if (checkNetwork()) {
                loginType = LoginType.VISITOR;
                onAuthStart();
                LoginModel.getInstance(this).visitorLogin(true, loginListener, false);
            }
        }
    }

    private boolean checkNetwork() {
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 用输入框里的帐号和密码登录
     */
    final void startPasswordLogin() {
        // The account is trimmed and normalized by StringUtil; the password is only trimmed, so
        // leading or trailing spaces in a password are dropped.
        String account = StringUtil.normalize(accountInput.getText().toString().trim());
        String password = passwordInput.getText().toString().trim();
        if (StringUtil.isEmpty(account)) {
            Toast.makeText(this, R.string.account_name_empty, Toast.LENGTH_SHORT).show();
            accountInput.requestFocus();
            return;
        }
        if (StringUtil.isEmpty(password)) {
            Toast.makeText(this, R.string.wlan_error_message_empty_password, Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        Logger.info(TAG, "user password login: " + account);
        loginType = LoginType.USER_PASSWORD;
        // 登录过程中按帐号取用户信息，先记下帐号密码，失败时恢复原来的
        savedUserName = AppConfig.getUserName();
        savedPassword = AppConfig.getPassword();
        AppConfig.setUserName(account);
        AppConfig.setPassword(password);
        // Dynamic login is switched off before committing, so the saved config describes a plain
        // password login.
        AppConfig.setDynamicLoginEnabled(false);
        AppConfig.commit();

        LoginModel model = LoginModel.getInstance(this);
        model.setCredentials(account, password);
        onAuthStart();
        // loginListener receives the outcome, and LoginResultListener passes its what and arg1 on
        // to handleLoginResult.
        model.userPasswordLogin(true, loginListener, LoginModel.getDymPwdKey(), password);
    }

    /**
     * 开始认证：显示进度并禁用登录按钮
     */
    public void onAuthStart() {
        setLoginEnabled(false);
        // The progress dialog is created once and reused; cancelling it aborts the authentication
        // in LoginModel and enables the login button again.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, false);
            progressDialog.setCancelCallback(new CancelCallback() {
                @Override
                public void cancel() {
                    LoginModel.getInstance(LoginActivity.this).cancelAuthenticate2();
                    setLoginEnabled(true);
                }
            });
        }
        progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss2();
        }
    }

    public void setLoginEnabled(boolean enabled) {
        if (loginButton != null) {
            loginButton.setEnabled(enabled);
        }
    }

    /**
     * 第三方（微信、微博）授权得到的帐号信息：accountName、nickName、weiboUserId、weiboType、oauthToken、
     * refreshToken、oauthTokenSecret、expiresTime。稍后以第三方用户注册，成功后用第三方令牌登录。
     */
    public void sendResult(Bundle result) {
        thirdPartyResult = result;
        AppConfig.saveToken(result.getString("oauthToken"));
        int thirdPartyType = StringUtil.parseIntSafe(result.getString("weiboType"));
        AppConfig.setThirdPartyType(thirdPartyType);
        AppConfig.commit();
        pendingX = thirdPartyType;
        // Only a Sina_WeiBo_SDK login keeps its type; any other current type, USER_PASSWORD
        // included, is recorded as WEIXIN. The stored value is the ordinal, so WEIXIN is stored as
        // 2.
        pendingY = (loginType == LoginType.Sina_WeiBo_SDK ? LoginType.Sina_WeiBo_SDK : LoginType.WEIXIN).ordinal();
        // 授权界面关闭、登录页回到前台后再发请求
        delayHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * 以第三方用户注册（结果为消息122，由LoginThirdPartyHandler处理）
     * 
     * @param thirdPartyType 第三方登录类型
     * @param loginTypeOrdinal 登录方式（LoginType的序号）
     */
    final void sendRegisterUserByMiguRequest(int thirdPartyType, int loginTypeOrdinal) {
        // Nothing is sent when no authorization result has been stored or the type is the -100
        // sentinel.
        if (thirdPartyResult == null || thirdPartyType == -100) {
            return;
        }
        loginType = LoginType.values()[loginTypeOrdinal];
        // A copy of the stored bundle gets the thirdpartyType key, which leaves thirdPartyResult
        // unchanged for a later attempt.
        Bundle bundle = new Bundle(thirdPartyResult);
        bundle.putString("thirdpartyType", String.valueOf(thirdPartyType));
        onAuthStart();
        new RegUserByThirdPartyPresenter(this, thirdPartyHandler).sendRequest(bundle);
    }

    /**
     * LoginModel的登录结果：1 成功，2 强制升级，3 可选升级，4 平台升级，5 失败（arg1为错误码），-2 无法短信登录
     */
    final void handleLoginResult(int what, int code) {
        // The progress dialog is hidden and the button enabled again before branching, whatever
        // the outcome.
        dismissProgressDialog();
        setLoginEnabled(true);
        switch (what) {
        case 1:
            loginSucceeded();
            break;
        // An optional upgrade (3) still counts as a login success and then shows upgrade type 2; a
        // forced upgrade (2) undoes the credential change and shows type 1.
        case 3:
            loginSucceeded();
            showUpgradeDialog(2);
            break;
        case 2:
            restoreCredentials();
            showUpgradeDialog(1);
            break;
        case 4:
            restoreCredentials();
            LoginDialogs.show(this, null);
            break;
        case 5:
            restoreCredentials();
            // Code 9011 only shows the expired third-party token toast; any other code opens the
            // login error dialog, whose retry choice 202 comes back through dialogHandler.
            if (code == 9011) {
                Toast.makeText(this, R.string.login_tp_token_expired, Toast.LENGTH_SHORT).show();
            } else {
                LoginDialogs.showLoginErrorDialog(this, code, dialogHandler);
            }
            break;
        case -2:
            restoreCredentials();
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    private void restoreCredentials() {
        // Only a password login restores, and only once: the saved values are cleared afterwards,
        // so a second failure leaves AppConfig alone.
        if (loginType == LoginType.USER_PASSWORD && savedUserName != null) {
            AppConfig.setUserName(savedUserName);
            AppConfig.setPassword(savedPassword);
            AppConfig.commit();
            savedUserName = null;
            savedPassword = null;
        }
    }

    private void loginSucceeded() {
        savedUserName = null;
        savedPassword = null;
        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
        // setResult is called before finish so the starter sees RESULT_OK; the pending LoginHelper
        // task runs after that.
        setResult(RESULT_OK);
        finish();
        LoginTask task = LoginHelper.takeCallback();
        if (task != null) {
            task.execute();
        }
    }

    private void showUpgradeDialog(int type) {
        // The UpgradeDialog.isShowing check stops a second upgrade screen from starting over one
        // that is already visible.
        if (!UpgradeDialog.isShowing) {
            Intent intent = new Intent(this, UpgradeDialog.class);
            intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, type);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: register returns RESULT_OK with AccountName and Password, so the fields are
        // filled and a password login starts at once. A reset-password result code of 2 opens
        // registration with the account as PhoneNumber. Any other result that carries an account,
        // such as the RESULT_CANCELED from LandingDialogListener, only fills the account field.
        String account = data != null ? data.getStringExtra("AccountName") : null;
        if (resultCode == RESULT_OK && data != null && !StringUtil.isEmpty(account)) {
            // 注册或重置密码成功：用新帐号密码登录
            accountInput.setText(account);
            passwordInput.setText(data.getStringExtra("Password"));
            startPasswordLogin();
        } else if (requestCode == REQUEST_RESET_PASSWORD && resultCode == 2) {
            // 帐号未注册：去注册
            Intent intent = new Intent(this, WLanRegister.class);
            intent.putExtra("PhoneNumber", account);
            startActivityForResult(intent, REQUEST_REGISTER);
        } else if (!StringUtil.isEmpty(account)) {
            accountInput.setText(account);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back cancels the waiting LoginHelper task so its caller learns the login was
            // abandoned, then closes with RESULT_CANCELED; the key event is consumed.
            LoginTask task = LoginHelper.takeCallback();
            if (task != null) {
                task.onCancel();
            }
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
