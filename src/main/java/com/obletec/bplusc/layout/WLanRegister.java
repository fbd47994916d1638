/*
 * Runs account registration across three layouts (phone-number entry, SMS code entry and user-name
 * entry), with registerMode naming the one shown. On the phone path the number, password and
 * agreement are checked and the number is looked up. The lookup result sets accountRegistered and
 * asks for an SMS code; once the code is sent, the code layout's finish button either registers or
 * resets the password. On the user-name path an image code is fetched and the name must pass a
 * server check before registering. Presenter results come back through handler and are routed by
 * action ID to the handle methods.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.crypto.AesCipherHelper;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AccountCheckPresenter;
import com.obletec.bplusc.presenter.GetVerificationsPresenter;
import com.obletec.bplusc.presenter.RegisterPresenter;
import com.obletec.bplusc.presenter.ResetPasswordPresenter;
import com.obletec.bplusc.presenter.SmsPresenter;
import com.obletec.bplusc.presenter.SmsVerifyCodePresenter;
import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.presenter.parser.ContactLoader;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.EditText4Password;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.obletec.bplusc.view.RegisterEditTextWithDel;
import com.solraren.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WLanRegister extends SupportActivity implements View.OnClickListener, View.OnTouchListener,
        SoftKeyboardListener {
    /**
     * Sent as the type argument of every verification-image request made in requestVerifyImage.
     */
    private final String accountTypeCode = "5";

    private final String logTag = "WLanRegister";

    /**
     * smsAction, registerAction and resetPasswordAction are the keys that sendRequest compares,
     * ignoring case, to pick a request; since the three differ, one call starts at most one
     * request.
     */
    private final String smsAction = "getSMSVerifyCode";

    private final String registerAction = "register";

    private final String resetPasswordAction = "resetPassword";

    /**
     * When true, handleResponseByCode returns true at once without handling, showing or reporting
     * any result.
     */
    private boolean ignoreResults = false;

    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    private int currentState = 0;

    // **************PhoneNumber Register UI*****************
    RegisterEditTextWithDel phoneNumberInput = null;

    EditText4Password phonePasswordInput = null;

    private TextView usernameRegisterButton = null;

    private TextView protocolContent = null;

    private TextView protocolText = null;

    /**
     * Shows the phone number on the code-entry layout.
     */
    private TextView verifyNumberText = null;

    /**
     * Looked up with the same view ID as phoneNumberInput, but findViewById searches whichever
     * layout is current, so in the code-entry layout this field gets a different view from the
     * phone input.
     */
    RegisterEditTextWithDel verifyCodeInput = null;

    private Button regetCodeButton = null;

    // ***************UserName Register UI*******************
    RegisterEditTextWithDel usernameInput = null;

    EditText4Password usernamePasswordInput = null;

    private RegisterEditTextWithDel usernameVerifyCodeInput = null;

    private Button submitButton = null;

    /**
     * Holds the most recent dialog from showProgressDialog; dismissProgressDialog dismisses that
     * one and clears the field.
     */
    LoadingDialog progressDialog = null;

    private ImageView verifyImage = null;

    /**
     * Exists only in the user-name layout; showVerifyCodeLoading and hideVerifyCodeLoading toggle
     * it while a name check runs.
     */
    protected LoadingHintViewSmall checkingAnim;

    protected LoadingDialog loadingDialog = null;

    // ********************Common UI***********************
    private CheckBox agreementCheckBox;

    /**
     * Holds the latest register, reset-password or verification-image presenter, and each new
     * request of those kinds overwrites it; onDestroy releases only whichever one it holds then.
     * Account-check and SMS lookups use local presenters and are not stored here.
     */
    AbsPresenter presenter = null;

    private KeyboardHelper keyboardHelper = null;

    /**
     * softKeyboardShown is the state from the latest onSoftKeyboardStateChanged call and
     * previousSoftKeyboardShown the state just before it; hideSoftKeyboard reads both to decide
     * whether a back press was spent on the keyboard.
     */
    private boolean softKeyboardShown = false;

    boolean previousSoftKeyboardShown = false;

    /**
     * Set by validatePassword: true after an empty or short password, false after a valid one.
     */
    boolean passwordInvalid = false;

    /**
     * Assigned this activity in onCreate; dialogs and several presenters are built from it.
     */
    Context context;

    // ********************Intent login flag***********************
    private boolean hasPresetUserName = false;

    // *************************Phone number*************************
    private String phoneNumber;

    // **************************Password****************************
    private String passwordValue;

    // **********************Verification Code**********************
    private String verifyCode;

    // **************************User Name****************************
    private String userName;

    /**
     * Static, so the URL-encoded user name is shared by every instance and outlives this activity.
     * submitUsernameRegister sets it, and requestPhoneRegister also sends it as nickname when the
     * new interface is enabled.
     */
    public static String encodedUserName;

    /**
     * Static raw password, trimmed but not encrypted, written by both register paths before
     * encryption; handlePhoneNumberRegister hands it back to the caller as the Password extra.
     */
    public static String password;

    /**
     * startVerifyCodeCountDown cancels any previous timer before creating a new one, so at most
     * one countdown runs at a time.
     */
    private CountDownTimer verifyCodeTimer;

    /**
     * Holds the time of the last soft keyboard state change, set in onSoftKeyboardStateChanged;
     * hideSoftKeyboard measures its 500 ms window from it.
     */
    private long lastTouchTime;

    /**
     * Names the shown layout and is set at the end of each show method. Back handling, result
     * routing and shouldHandleCode branch on it. It is saved as its ordinal, so reordering
     * RegisterMode changes how restored state is read.
     */
    RegisterMode registerMode;

    /**
     * Starts NOT_VERIFIED. handleAccountInUse sets VERIFY_SUCCESSED, VERIFY_FAILED or REGISTED,
     * and only VERIFY_SUCCESSED lets validateRegisterForm pass.
     */
    UsernameCheckStatus usernameCheckStatus = UsernameCheckStatus.NOT_VERIFIED;

    /**
     * Carries two meanings. On the phone path it records that the number already has an account,
     * which chooses reset password over registration and SMS code type 8 over 7. On the user-name
     * path checkUsernameStatus sets it while a name check is pending, so that handleAccountInUse
     * resubmits the form once the check returns success.
     */
    private boolean accountRegistered = false;

    /** SMS verification code presenter. */
    private SmsVerifyCodePresenter smsPresenter;

    // ************************* analyse********************************
    private boolean successRatePending = false;

    /**
     * Goes pending together with successRatePending when an SMS code is requested. It is cleared
     * by the first outcome reported for it: a failed code request, or a phone registration success
     * reported as others. onDestroy reports false if it is still pending. successRatePending is
     * cleared by a phone registration result or by leaving the code layout.
     */
    boolean verifyCodeRatePending = false;

    /**
     * True only inside onRestoreInstanceState, so that showVerificationCodeView refills the saved
     * code instead of starting a new countdown.
     */
    private boolean restoringState = false;

    // Accessors used by the helper classes of this screen.
    static void showCountDownText(WLanRegister register, int second) {
        register.showCountDownText(second);
    }

    static boolean handleResponseByCode(WLanRegister register, String result, int actionID) {
        return register.handleResponseByCode(result, actionID);
    }

    static boolean handleCheckResult(WLanRegister register, String result, int actionID, Object response) {
        return register.handleCheckResult(result, actionID, response);
    }

    static void updateVerifyCodeButton(WLanRegister register, boolean countDown) {
        register.updateVerifyCodeButton(countDown);
    }

    static boolean shouldHandleCode(WLanRegister register, int code) {
        return register.shouldHandleCode(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes before
        // super.onCreate and before initRegisterView picks a layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;

        // Report call registration.
        startTrackOnEvent("rate_reg_callReg", "");

        // Set activity state.
        currentState = 1;

        // Get phone number and user name.
        phoneNumber = getIntent().getStringExtra("PhoneNumber");
        userName = getIntent().getStringExtra("UserName");
        Logger.info(logTag, "strUserName = " + userName);

        // Any non-null UserName extra, even an empty one, selects the user-name layout and marks
        // the name as preset. With a preset name, back leaves the activity instead of returning to
        // the phone layout.
        if (null != userName) {
            registerMode = RegisterMode.USER_NAME_REGISTER;
            hasPresetUserName = true;
        } else {
            registerMode = RegisterMode.PHONE_NUMBER_REGISTER;
            hasPresetUserName = false;
        }

        initRegisterView();

        keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.attach(this, this);
    }

    /**
     * 根据查询手机用户方法获取用户是否注册过
     * 
     * @param responseData
     * @return 用户注册账户状态
     */
    private String getRegisteredStatus(ResponseData responseData) {
        String registeredStatus = "";
        ArrayList<ReaderUserInfo> readerUsers = new ContactLoader().parse(responseData);
        // Only a single parsed user is read. With zero or several users the initial status is
        // returned unchanged, which matches none of the statuses handleCheckReaderUser accepts, so
        // it shows the wrong-number dialog.
        if (readerUsers.size() == 1) {
            ReaderUserInfo readerUser = readerUsers.get(0);
            registeredStatus = readerUser.getRegisteredStatus();
            Logger.info(logTag, "Check reader user " + readerUser.getUserId() + " " + registeredStatus);

        }
        return registeredStatus;
    }

    /**
     * register the SMS receiver
     */
    public void registerSmsReceiver() {
        Logger.info(logTag, "registerReceiverSMSCode");
        // Listens for the platform SMS-received broadcast at priority 1000. handleGetSmsVerifyCode
        // registers it after each successful code request, and requestVerifyCodeAgain unregisters
        // it first, so a resend starts from a single registration.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000);
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onResume() {
        Logger.info(logTag, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(logTag, "onDestroy");
        // With NONE, shouldHandleCode rejects every code from here on.
        registerMode = RegisterMode.NONE;

        // Release view.
        usernameInput = null;
        usernamePasswordInput = null;
        usernameVerifyCodeInput = null;
        submitButton = null;
        progressDialog = null;
        if (verifyImage != null) {
            verifyImage.setBackgroundDrawable(null);
            verifyImage = null;
        }
        agreementCheckBox = null;

        // Release presenter.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        // Release handler.
        if (handler != null) {
            // Passing null removes every callback and message still queued on the handler, so none
            // is processed after the views above are cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Unregistering needs the same receiver instance, so it runs before the field is cleared.
        unregisterSmsReceiver();
        smsReceiver = null;

        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }

        // Reset activity state.
        currentState = 0;

        // A pending flag means a request started without a reported outcome. It is closed here as
        // false, under the reset-password key when the number already had an account and under the
        // manual-register key otherwise.
        if (successRatePending) {
            if (accountRegistered) {
                Analytics.onEventValue(ContextUtil.getAppContext(), "manual_register_resetPassword",
                        "false");
            } else {
                Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_manual_register",
                        "false");
            }
            successRatePending = false;
        }
        if (verifyCodeRatePending) {
            // Analyse get SMS verify code false.
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_verificationCode",
                    "false");
            verifyCodeRatePending = false;
        }
    }

    private void unregisterSmsReceiver() {
        // Unregister SMS receiver.
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, as
            // when no SMS code was sent yet or it was already removed, so that case is only
            // logged.
            unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            Logger.debug(logTag, e.toString());
        }
    }

    /**
     * init and show the register view
     */
    private void initRegisterView() {
        setTitleBarText(getString(R.string.user_register));
        Logger.info("DevTrace", "setTitle : " + getClass());
        // The mode comes from onCreate: a preset user name opens the user-name layout, otherwise
        // the phone layout opens.
        if (registerMode == RegisterMode.USER_NAME_REGISTER) {
            showUsernameRegisterView();
        } else {
            showPhoneNumberRegisterView();
        }
    }

    /**
     * bind buttonsClick event listener.
     */
    private void bindListeners() {
        // Set click listeners.
        usernameInput.setOnTouchListener(this);
        // Needs every view that showUsernameRegisterView looks up, which is why that method calls
        // this last. onTouch returns false, so the touch listeners leave each view's default touch
        // handling in place.
        usernamePasswordInput.setOnTouchListener(this);
        usernamePasswordInput.setPressed(false);
        usernameVerifyCodeInput.setOnTouchListener(this);
        submitButton.setOnClickListener(this);
        verifyImage.setOnClickListener(this);
        protocolContent.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    /**
     * show the PhoneNumberRegister page.
     */
    private void showPhoneNumberRegisterView() {
        hideSoftKeyboard();
        setContentView(R.layout.phone_number_register);

        phoneNumberInput = (RegisterEditTextWithDel) findViewById(R.id.register_phonenumber);
        phoneNumberInput.setDrawables(null, null, null, null);
        // A phone number kept from the intent, from an earlier attempt or from restored state is
        // refilled, as when the user goes back from the code layout.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            phoneNumberInput.setText(phoneNumber);
            phoneNumberInput.requestFocus();
        }

        phonePasswordInput = (EditText4Password) findViewById(R.id.register_password);
        phonePasswordInput.setPasswordIcons(null, null, getResources().getDrawable(R.drawable.icon_password_hide),
                null, true);

        usernameRegisterButton = (TextView) findViewById(R.id.register_by_username_button);
        submitButton = (Button) findViewById(R.id.register_button);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
        protocolContent = (TextView) findViewById(R.id.register_protocol_content);
        protocolText = (TextView) findViewById(R.id.register_protocol_text);

        // Set click listener.
        submitButton.setOnClickListener(this);
        usernameRegisterButton.setOnClickListener(this);
        protocolContent.setOnClickListener(this);
        protocolText.setOnClickListener(this);

        // Create SMS verification code presenter.
        smsPresenter = new SmsVerifyCodePresenter(context, handler);

        // Cancel count down timer
        if (verifyCodeTimer != null) {
            // Leaving the code layout stops its resend countdown.
            verifyCodeTimer.cancel();
        }

        registerMode = RegisterMode.PHONE_NUMBER_REGISTER;
    }

    /** 显示校验用户名正在加载动画 */
    private void showVerifyCodeLoading() {
        // The name field is disabled while the server check runs; hideVerifyCodeLoading, called
        // first in handleAccountInUse, enables it again.
        usernameInput.disable();
        checkingAnim.setVisibility(View.VISIBLE);
        if (!checkingAnim.isLoading()) {
            checkingAnim.startLoading();
        }
    }

    /** 隐藏校验用户名正在加载动画 */
    private void hideVerifyCodeLoading() {
        checkingAnim.setVisibility(View.GONE);
        if (checkingAnim.isLoading()) {
            checkingAnim.stopLoading();
        }
        usernameInput.enable();
    }

    /** 重置用户名校验状态 */
    public void resetUsernameCheckStatus() {
        // Makes the next validateRegisterForm call start a fresh name check, since
        // checkUsernameStatus sends one for NOT_VERIFIED.
        usernameCheckStatus = UsernameCheckStatus.NOT_VERIFIED;
    }

    /** 校验手机号是阅读用户还是普通用户 */
    private void checkPhoneNumberUser() {
        hideSoftKeyboard();
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            showTipDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
        } else {
            // The old interface passes the number through signPhoneNumber to SmsPresenter; the new
            // one sends it unchanged to AccountCheckPresenter. handleCheckReaderUser branches on
            // the same flag, reading a parsed user list in the old case and a plain result code in
            // the new one.
            if (!DeviceInfo.isNewInterfaceEnabled()) {
                ArrayList<String> accountNames = new ArrayList<String>();
                accountNames.add(signPhoneNumber(phoneNumber));
                Bundle args = new Bundle();
                SmsPresenter presenter = new SmsPresenter(context, handler);
                args.putStringArrayList("", accountNames);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-obletec-login-type", "3");
                args.putSerializable("headers", headers);
                presenter.request(args);
            } else {
                Bundle args = new Bundle();
                args.putString("accountName", phoneNumber);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-obletec-login-type", "3");
                args.putSerializable("headers", headers);
                AccountCheckPresenter presenter = new AccountCheckPresenter(this, handler);
                presenter.request(args);
            }
            // The progress dialog is shown only once a request has been handed to a presenter; the
            // offline branch above shows a tip instead.
            showProgressDialog();
        }
    }
    
    /**
     * Encrypts the number with AesCipherHelper, keyed by a MessageDigest digest; any exception is
     * printed and the method returns null.
     */
    private String signPhoneNumber(String data) {
        String signature = null;

        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("");
            signature = AesCipherHelper.encrypt(data, messageDigest.digest(("")
                    .getBytes()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return signature;
    }
    
    /**
     * Show the view for input verification code.
     */
    private void showVerificationCodeView() {
        hideSoftKeyboard();
        setContentView(R.layout.verification_code_input);

        verifyNumberText = (TextView) findViewById(R.id.verify_number);
        verifyCodeInput = (RegisterEditTextWithDel) findViewById(R.id.register_phonenumber);
        verifyCodeInput.setDrawables(null, null, null, null);
        regetCodeButton = (Button) findViewById(R.id.reget_code_button);

        // Set resource.
        String text = "" + phoneNumber;
        verifyNumberText.setText(text);

        submitButton = (Button) findViewById(R.id.finish_register_button);

        // Set click listener.
        submitButton.setOnClickListener(this);
        regetCodeButton.setOnClickListener(this);

        // On restore the saved code is refilled and the resend button is left as the layout
        // defines it. Otherwise the button is disabled and a new 30-second countdown starts, as
        // right after a code was sent.
        if (restoringState) {
            verifyCodeInput.setText(verifyCode);
        } else {
            regetCodeButton.setEnabled(false);
            startVerifyCodeCountDown();
        }

        registerMode = RegisterMode.VERIFICATION_CODE;
    }

    /**
     * Show the view for user name register.
     */
    private void showUsernameRegisterView() {
        // Reached at startup for a preset name or from the phone layout's user-name button; each
        // visit builds the layout afresh and resets its inputs.
        Analytics.onEvent(ContextUtil.getAppContext(), "rigister_clickUserName");

        hideSoftKeyboard();
        setContentView(R.layout.wlan_register);

        usernameInput = (RegisterEditTextWithDel) findViewById(R.id.register_username);
        usernameInput.setDrawables(null, null, null, null);
        // The watcher is attached before the preset name is written below, so it also receives
        // that change.
        usernameInput.addTextChangedListener(new UsernameTextWatcher(this));
        // A missing or empty name leaves the field empty.
        if (userName != null && !userName.equals("")) {
            usernameInput.setText(userName);
        } else {
            usernameInput.setText("");
        }
        usernameInput.requestFocus();
        checkingAnim = (LoadingHintViewSmall) findViewById(R.id.checking_phonenumber_anim);

        usernameVerifyCodeInput = (RegisterEditTextWithDel) findViewById(R.id.register_verification_code_edittext);
        usernameVerifyCodeInput.setDrawables(null, null, null, null);
        usernameVerifyCodeInput.setOnFocusChangeListener(new UsernameFocusListener(this));
        verifyImage = (ImageView) findViewById(R.id.verification_code_imageview);

        usernamePasswordInput = (EditText4Password) findViewById(R.id.register_password);
        usernamePasswordInput.setPasswordIcons(null, null, getResources().getDrawable(R.drawable.icon_password_hide),
                null, true);
        usernamePasswordInput.addTextChangedListener(passwordWatcher);
        usernamePasswordInput.setOnFocusChangeListener(new UsernameFocusListener(this));

        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
        protocolContent = (TextView) findViewById(R.id.register_protocol_content);
        protocolText = (TextView) findViewById(R.id.register_protocol_text);

        submitButton = (Button) findViewById(R.id.immediately_register);

        // Set resource.
        requestVerifyImage();
        submitButton.setVisibility(View.VISIBLE);
        usernamePasswordInput.setText("");
        usernameVerifyCodeInput.setText("");
        verifyImage.setBackgroundResource(R.drawable.verification_code_refresh);
        registerMode = RegisterMode.USER_NAME_REGISTER;
        // Runs last because it needs every view looked up above.
        bindListeners();
    }

    /**
     * Blank input is skipped, so this never shows checkUsernameAccount's empty-name dialog.
     */
    final void checkUsernameInput() {
        String username = usernameInput.getText().toString().trim();
        if (!username.equals("")) {
            checkUsernameAccount(username);
        }
    }

    private void submitUsernameRegister() {
        Analytics.onEvent(context, "rigister_clickRegisterNow");

        // Get user name, password and verification Code.
        String name = usernameInput.getText().toString().trim();
        String pwd = usernamePasswordInput.getText().toString().trim();
        String code = usernameVerifyCodeInput.getText().toString().trim();
        try {
            // The UTF-8 URL-encoded name goes into the static field and is sent both as nickname
            // and as the msisdn header. If encoding throws, the field keeps whatever value it held
            // before.
            encodedUserName = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        password = pwd;

        // Encrypt password.
        LoginModel loginModel = LoginModel.getInstance(this);
        // The local password shadows the static field, hence the class-qualified read of the raw
        // value that is encrypted here.
        String password = loginModel.encryptPassword(WLanRegister.password);

        // Register.
        Bundle args = new Bundle();
        args.putBoolean("includeResponse", true);
        args.putString("password", password);
        args.putString("verifyCode", code);
        args.putString("verifyCodeType", "0");
        // The session ID is read from SmsVerifyCodePresenter's static getter, not from this
        // request.
        args.putString("sessionId", SmsVerifyCodePresenter.getSessionId());
        args.putString("nickname", encodedUserName);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", encodedUserName);
        headers.put("x-obletec-login-type", "3");
        args.putSerializable("headers", headers);
        // This replaces presenter, so onDestroy releases this one rather than the image presenter
        // stored earlier.
        presenter = new RegisterPresenter(this, handler);
        presenter.request(args);
        showProgressDialog();

    }

    /**
     * Validate name, password and verification code.
     * 
     * @return true if input is valid, or else false.
     */
    private boolean validateRegisterForm() {
        // An unchecked name does not fail outright. When checkUsernameStatus starts or finds a
        // check, it sets accountRegistered, and a progress dialog opens. Example: typing a name
        // and pressing register at once gives NOT_VERIFIED, a check request and accountRegistered
        // true; a later result 0 in handleAccountInUse runs this method again and submits.
        if (!checkUsernameStatus()) {
            if (accountRegistered) {
                showProgressDialog();
            }
            return false;
        }

        // Get password and verification code.
        String pwd = usernamePasswordInput.getText().toString().trim();
        String code = usernameVerifyCodeInput.getText().toString().trim();

        // Validate password.
        if (pwd == null || "".equalsIgnoreCase(pwd)) {
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.wlan_error_message_empty_password));
            usernamePasswordInput.setFocusable(true);
            return false;
        } else if (pwd.length() < 6) {
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.wlan_error_message_password_length_less_than_six));
            usernamePasswordInput.setFocusable(true);
            return false;
        }

        // Validate verification code.
        if (code == null || "".equalsIgnoreCase(code)) {
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.server_response_7110));
            usernameVerifyCodeInput.setFocusable(true);
            return false;
        }

        // Validate agreement checkbox.
        if (!agreementCheckBox.isChecked()) {
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.register_agreement_text_hint));
            usernameInput.setFocusable(true);
            return false;
        }

        // Validate network state.
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            showTipDialog(getString(R.string.default_title_text),
                    DeviceInfo.getResultMessage(""));
            return false;
        }

        return true;
    }

    /**
     * Start register by phone number.
     */
    private void startPhoneRegister() {
        Logger.info(logTag, "startRegister");
        Analytics.onEvent(ContextUtil.getAppContext(), "register_clickRegister");

        // Get phone number.
        phoneNumber = phoneNumberInput.getText().toString().trim();
        phoneNumber = StringUtil.normalize(phoneNumber);
        Logger.info(logTag, "startRegister() strPhoneNumber = " + phoneNumber);
        if (validatePhoneNumber(phoneNumber)) {
            // Get password.
            passwordValue = phonePasswordInput.getText().toString().trim();
            passwordValue = StringUtil.normalize(passwordValue);
            Logger.info(logTag, "startRegister() strPassword = ***");
            if (validatePassword(passwordValue)) {
                // The agreement is checked only after number and password pass, and the server
                // lookup starts only when all three pass.
                if (!agreementCheckBox.isChecked()) {
                    showTipDialog(getString(R.string.default_title_text),
                            getString(R.string.register_agreement_text_hint));
                    return;
                }
                checkPhoneNumberUser();
            }
        }
    }

    private boolean checkUsernameStatus() {
        Logger.info(logTag, "CheckUsernameStatus = " + usernameCheckStatus);
        // Returns true only for VERIFY_SUCCESSED. Every other status either shows a dialog or
        // starts a check, and then returns false.
        switch (usernameCheckStatus) {
        case VERIFY_SUCCESSED:
            return true;
        case VERIFY_FAILED:
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.register_username_text_wrong));
            usernameInput.requestFocus();
            break;
        case REGISTED:
            showAlreadyRegisteredDialog();
            usernameInput.requestFocus();
            break;
        case NOT_VERIFIED:
            // checkUsernameAccount clears accountRegistered when it sends a request, and it is set
            // again here right after. handleAccountInUse then sees it and resubmits on success.
            if (checkUsernameAccount(usernameInput.getText().toString().trim())) {
                accountRegistered = true;
            }
            break;
        case VERIFING:
            // A check already marked as running is also flagged for resubmission, without sending
            // another request.
            accountRegistered = true;
            break;
        }

        return false;
    }

    /**
     * Request to get verification code again.
     */
    private void requestVerifyCodeAgain() {
        // Dropping the receiver first keeps it registered at most once, since a successful result
        // registers it again.
        unregisterSmsReceiver();
        sendRequest(smsAction);
    }

    private void updateVerifyCodeButton(boolean countDown) {
        // Ignored outside the code layout, where regetCodeButton is not on screen. The countdown
        // variant also writes the 30-second label itself and restarts the timer.
        if (registerMode == RegisterMode.VERIFICATION_CODE) {
            if (countDown) {
                regetCodeButton.setEnabled(false);
                showCountDownText(30);
                startVerifyCodeCountDown();
            } else {
                regetCodeButton.setEnabled(true);
                regetCodeButton.setText(getString(R.string.get_verifiy_code_button));
            }
        }
    }

    private void showCountDownText(int second) {
        // Add count down second.
        String text = String.format(getString(R.string.get_verifiy_code_count_down), second);
        SpannableString builder = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                R.color.register_warning_color));
        // The colour span starts at index 3 and covers one character below 10 and two otherwise,
        // so the formatted resource must place the number at index 3. Example: 30 colours indices
        // 3 and 4 (end 5 exclusive); 9 colours index 3 only.
        if (second < 10) {
            builder.setSpan(span, 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(span, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        regetCodeButton.setText(builder);
    }

    private void startVerifyCodeCountDown() {
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
            verifyCodeTimer = null;
        }
        // The arguments are 30 000 and 1 000 ms, matching the 30 seconds first shown by
        // updateVerifyCodeButton.
        verifyCodeTimer = new VerifyCodeTimer(this, 30 * 1000, 1000);
        verifyCodeTimer.start();
        Logger.info(logTag, "verifyCodeTimer = " + verifyCodeTimer.toString());
    }

    /**
     * Regist reading phone.
     */
    private void submitPhoneRegister() {
        Logger.info(logTag, "registPhoneNumber");
        Analytics.onEvent(ContextUtil.getAppContext(), "register_clickFinish");

        // Nothing is sent unless the code passes validateVerifyCode, which also stores it in
        // verifyCode for requestPhoneRegister to read.
        if (validateVerifyCode()) {
            sendRequest(registerAction);
        }
    }

    /**
     * Modify account password.
     */
    private void submitResetPassword() {
        Logger.info(logTag, "modifyPassword");
        Analytics.onEvent(ContextUtil.getAppContext(), "register_clickFinish");

        // Same gate as submitPhoneRegister. requestResetPassword reads verifyCode as stored here,
        // together with passwordValue from startPhoneRegister.
        if (validateVerifyCode()) {
            sendRequest(resetPasswordAction);
        }
    }

    private boolean validateVerifyCode() {
        // Get verification code.
        verifyCode = verifyCodeInput.getText().toString().trim();
        verifyCode = StringUtil.normalize(verifyCode);
        Logger.info(logTag, "registPhoneNumber() strVerificationCode = ***");

        // Accepts exactly 6 characters after trimming and normalizing: 12345 and 1234567 both get
        // the wrong-code dialog, while an empty entry gets the empty-code dialog. The characters
        // themselves are not checked to be digits.
        if (verifyCode == null || verifyCode.equals("")) {
            showTipDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.verify_code_empty));
            return false;
        } else if (verifyCode.length() != 6) {
            showTipDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.register_wrong_code));
            return false;
        }
        return true;
    }

    /**
     * Send request to plateform.
     * 
     * @param action
     */
    private void sendRequest(String action) {
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            showTipDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            return;
        }

        // Hide soft keyboard.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus can return null when no view has focus; the resulting exception is
        // swallowed so the request still goes out.
        try {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }

        // The three checks are independent, but the action keys differ, so at most one request
        // starts per call.
        if (action.equalsIgnoreCase(smsAction)) {
            // Get SMS verification code.
            requestSmsVerifyCode();
        }
        // Register accout or modify the reset password.
        if (action.equalsIgnoreCase(registerAction)) {
            requestPhoneRegister();
        }
        if (action.equalsIgnoreCase(resetPasswordAction)) {
            requestResetPassword();
        }
    }

    /**
     * Request to get SMS verification code.
     */
    private void requestSmsVerifyCode() {
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            showTipDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            return;
        }

        Bundle args = new Bundle();
        args.putString("", phoneNumber);
        // Type 8 is sent for a number that already has an account and 7 otherwise.
        args.putString("verifyCodeType", accountRegistered ? "8" : "7");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", phoneNumber);
        args.putSerializable("hesders", headers);

        // Both analytics flags go pending only if a presenter existed to send the request.
        if (smsPresenter != null) {
            smsPresenter.request(args);
            showProgressDialog();

            successRatePending = true;
            // Analyse get SMS verify code.
            verifyCodeRatePending = true;
        }
    }

    /**
     * Request to regist reading phone.
     */
    private void requestPhoneRegister() {
        // Get password.
        String pwd = phonePasswordInput.getText().toString().trim();

        // submitPhoneRegister calls this only after validateVerifyCode accepted a 6-character
        // code, so on that path the sending branch is the one taken.
        if (verifyCode != null && !"".equalsIgnoreCase(verifyCode)) {
            if (!NetworkState.getInstance().isNetworkAvailable()) {
                showTipDialog(getString(R.string.default_title_text),
                        DeviceInfo.getResultMessage(""));
                return;
            }
            // Encrypt password.
            WLanRegister.password = pwd;
            LoginModel loginModel = LoginModel.getInstance(this);
            String password = loginModel.encryptPassword(pwd);

            // Register.
            Bundle args = new Bundle();
            args.putBoolean("includeResponse", true);
            args.putString("password", password);
            args.putString("verifyCode", verifyCode);
            // The new interface adds code type 0, the SMS session ID and encodedUserName as
            // nickname.
            if (DeviceInfo.isNewInterfaceEnabled()) {
                args.putString("verifyCodeType", "0");
                args.putString("sessionId", SmsVerifyCodePresenter.getSessionId());
                args.putString("nickname", encodedUserName);
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-msisdn", phoneNumber);
            headers.put("x-obletec-login-type", "3");
            args.putSerializable("headers", headers);
            presenter = new RegisterPresenter(context, handler);
            presenter.request(args);
            showProgressDialog();
        } else {
            usernameVerifyCodeInput.setFocusable(true);
        }
    }

    private boolean checkUsernameAccount(String name) {
        // Returns true only when a check request was sent. A blank name shows the empty-name
        // dialog, a bad format shows the dialog from validateUsernameFormat, and offline shows the
        // network message; each of these returns false.
        if (name != null && !"".equals(name)) {
            if (!validateUsernameFormat(name)) {
                usernameInput.setFocusable(true);
                return false;
            } else if (!NetworkState.getInstance().isNetworkAvailable()) {
                showTipDialog(getString(R.string.default_title_text),
                        DeviceInfo.getResultMessage(""));
                return false;
            } else {
                Bundle args = new Bundle();
                args.putString("accountName", name);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-obletec-login-type", "3");
                args.putSerializable("headers", headers);
                AccountCheckPresenter presenter = new AccountCheckPresenter(this, handler);
                presenter.request(args);
                showVerifyCodeLoading();
                // Cleared after sending; a caller that wants the form resubmitted sets it back
                // right away, as checkUsernameStatus does.
                accountRegistered = false;
                return true;
            }
        } else {
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.register_name_null));
            usernameInput.setFocusable(true);
            return false;
        }
    }

    private boolean requestVerifyImage() {
        // Returns false without sending when offline, so refreshVerifyImage shows a progress
        // dialog only for a request that was actually sent.
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            showTipDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            return false;
        } else {
            Bundle args = new Bundle();
            args.putString("type", accountTypeCode);
            args.putString("accountName", "");
            presenter = new GetVerificationsPresenter(this, handler);
            presenter.request(args);
            return true;
        }
    }

    /**
     * verify the format of the username.
     * 
     * @param name
     * @return ture if format meets the requirement. Otherwise false.
     */
    private boolean validateUsernameFormat(String name) {
        boolean isFormatOk = true;
        // Rules run in order, each with its own dialog: fewer than 5 characters, then all digits,
        // then the pattern below. Example: abcd fails on length, and 12345 passes the length rule
        // but fails on digits.
        if (name.length() < 5) {
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.register_username_counterror));
            Logger.info(logTag, Logger.getStackTrace(new Throwable()));
            isFormatOk = false;
        } else {
            // matches() needs the whole name to be digits, so a name such as abc12 passes this
            // step.
            Pattern n = Pattern.compile("[0-9]*");
            Matcher mn = n.matcher(name);
            if (mn.matches()) {
                showTipDialog(getString(R.string.default_title_text),
                        getString(R.string.register_username_numbererror));
                isFormatOk = false;
            } else {
                Pattern pn = Pattern.compile("");
                Matcher mpn = pn.matcher(name);
                if (mpn.matches()) {
                } else {
                    showTipDialog(getString(R.string.default_title_text),
                            getString(R.string.register_username_text_wrong));
                    isFormatOk = false;
                }
            }
        }
        return isFormatOk;
    }

    /**
     * verify the validation of phone number.
     * 
     * @param number
     * @return ture if format meets the requirement. Otherwise false.
     */
    private boolean validatePhoneNumber(String number) {
        // Only emptiness and a length of exactly 11 are checked, not the characters; a
        // 10-character entry gets the wrong-number dialog and focus returns to the field.
        if (StringUtil.isEmpty(number)) {
            showTipDialog(getString(R.string.check_tip_title),
                    getString(R.string.register_number_hint));
            phoneNumberInput.requestFocus();
            return false;
        }
        if (number.length() != 11) {
            showTipDialog(getString(R.string.check_tip_title),
                    getString(R.string.account_name_wrong));
            phoneNumberInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * verify the password
     * 
     * @param pwd
     * @return true if password is valid, otherwise false.
     */
    private boolean validatePassword(String pwd) {
        // Same length rule as the user-name form, at least 6 characters; passwordInvalid records
        // the outcome.
        if (StringUtil.isEmpty(pwd)) {
            showTipDialog(getString(R.string.check_tip_title),
                    getString(R.string.wlan_error_message_empty_password));
            phonePasswordInput.setFocusable(true);
            phonePasswordInput.requestFocus();
            passwordInvalid = true;
            return false;
        } else if (pwd.length() < 6) {
            showTipDialog(getString(R.string.check_tip_title),
                    getString(R.string.wlan_error_message_password_length_less_than_six));
            phonePasswordInput.setFocusable(true);
            phonePasswordInput.requestFocus();
            passwordInvalid = true;
            return false;
        } else {
            passwordInvalid = false;
        }
        return true;
    }

    /**
     * Request to reset password.
     */
    private void requestResetPassword() {
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            showTipDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            return;
        }

        // Encrypt password.
        LoginModel loginModel = LoginModel.getInstance(this);
        // Uses the passwordValue and verifyCode stored by startPhoneRegister and
        // validateVerifyCode, not the current text of the inputs.
        String password = loginModel.encryptPassword(passwordValue);

        // Reset password.
        Bundle args = new Bundle();
        args.putString("password", password);
        args.putString("verifyCode", verifyCode);
        args.putString("verifyCodeType", "0");
        args.putString("sessionId", SmsVerifyCodePresenter.getSessionId());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", phoneNumber);
        args.putSerializable("hesders", headers);
        Logger.info(logTag, "" + phoneNumber + ", verifyCode: ***");
        // Replaces presenter, so onDestroy releases this one.
        presenter = new ResetPasswordPresenter(context, handler);
        presenter.request(args);
        showProgressDialog();
    }

    private void showProgressDialog() {
        Logger.info(logTag, "showRegisterProgressDialog");
        hideSoftKeyboard();

        // Each call builds a new dialog and overwrites the field; dismissProgressDialog acts on
        // the one stored last.
        progressDialog = new LoadingDialog(this, false);
        progressDialog.setCancelCallback(new ProgressDialogListener(this));
        progressDialog.show();
    }

    final void dismissProgressDialog() {
        Logger.info(logTag, "dismissRegisterProgressDialog");
        // Clearing the field makes a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss2();
            progressDialog = null;
        }
    }

    /**
     * Register SmsReceiver to receive SMS verfication code.
     */
    private BroadcastReceiver smsReceiver = new SmsReceiver(this);

    /** Receives the presenters' results. */
    Handler handler = new RegisterHandler(this);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves each touch to the view's default handling.
        return false;
    }

    /**
     * Field initializers like this one run during construction, before onCreate, as do those of
     * smsReceiver and handler above; so the watcher exists when showUsernameRegisterView attaches
     * it.
     */
    private TextWatcher passwordWatcher = new PasswordTextWatcher(this);

    @Override
    public void onClick(View v) {
        // strTemp stays null for buttons that are not reported. The four buttons that set it
        // record a success event under their operationType (2, 5, 4 or 3) after their action runs,
        // whatever that action's outcome.
        int operationType = 0;
        String strTemp = null;
        switch (v.getId()) {
        case R.id.register_button:
            operationType = 2;
            strTemp = "";
            startPhoneRegister();
            break;
        case R.id.immediately_register:
            operationType = 5;
            strTemp = "";
            if (validateRegisterForm()) {
                submitUsernameRegister();
            }
            break;
        case R.id.reget_code_button:
            requestVerifyCodeAgain();
            break;
        case R.id.register_by_username_button:
            operationType = 4;
            strTemp = "";
            showUsernameRegisterView();
            break;
        case R.id.finish_register_button:
            operationType = 3;
            strTemp = "";
            // accountRegistered, set by handleCheckReaderUser, chooses reset password over
            // registration for the same code layout.
            if (accountRegistered) {
                submitResetPassword();
            } else {
                submitPhoneRegister();
            }
            break;
        case R.id.verification_code_imageview:
            refreshVerifyImage();
            break;
        case R.id.register_protocol_content:
            Intent intent = new Intent(this, RegisterAgreePage.class);
            startActivity(intent);
            break;
        case R.id.register_protocol_text:
            // Tapping the agreement text toggles the box, the same as tapping the box.
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
            break;
        }
        if (null != strTemp) {
            recordEvent(operationType, strTemp, 4);
        }
    }

    private void recordEvent(int eventId, String message, int eventType) {
        // The parenthesized part is evaluated first and then joined to the activity ID. eventType
        // 1 reports an error and 4 a success; any other value reports nothing.
        String eventCode = AppConfig.REGISTER_ACTIVITY_ID + (AppConfig.REGISTER_ACITONID_PRE + eventId);
        String className = logTag + "." + message;
        if (1 == eventType) {
            ErrorReporter.getInstance().reportError(eventCode, className);
        } else if (4 == eventType) {
            ErrorReporter.getInstance().reportSuccess(eventCode, className);
        }
    }

    /** Refresh verification image. */
    private void refreshVerifyImage() {
        hideSoftKeyboard();
        // Get verification code.
        if (requestVerifyImage()) {
            showProgressDialog();
        }
    }

    /**
     * Go to the security question page.
     */
    private void openSecurityQuestion() {
        // Both inputs are read here, before handleRegister calls finish; the raw password and the
        // static encoded name are passed to the security question page.
        String userName = usernameInput.getText().toString().trim();
        String passWord = usernamePasswordInput.getText().toString().trim();

        Intent intent = new Intent(context, MySpaceSetSecurityQuestionActivity.class);
        intent.putExtra("Username", userName);
        intent.putExtra("strPassWord", passWord);
        intent.putExtra("strUserNameFront", encodedUserName);
        startActivityForResult(intent, RESULT_CANCELED);
    }

    private boolean shouldHandleCode(int code) {
        boolean shouldHandle = false;
        // Accepted codes by layout: user name takes 119, 123 and 104; code entry takes 33, 120 and
        // 104; phone takes 110 and 33. NONE and any other mode accept nothing. Example: 120 while
        // the phone layout is shown returns false.
        switch (registerMode) {
        case USER_NAME_REGISTER:
            if (119 == code) {
                shouldHandle = true;
            }

            if (123 == code) {
                shouldHandle = true;
            }

            if (104 == code) {
                shouldHandle = true;
            }
            break;
        case VERIFICATION_CODE:
            // Get verification code again.
            if (33 == code) {
                shouldHandle = true;
            }

            if (120 == code) {
                shouldHandle = true;
            }

            if (104 == code) {
                shouldHandle = true;
            }
            break;
        case PHONE_NUMBER_REGISTER:
            if (110 == code) {
                shouldHandle = true;
            }

            if (33 == code) {
                shouldHandle = true;
            }
            break;
        default:
            break;
        }
        return shouldHandle;
    }

    private boolean handleCheckResult(String result, int actionID, Object response) {

        // Check the results of checking.
        if (actionID != 0) {
            if (result == null || result.equals("-1")
                    || result.equalsIgnoreCase("-2")
                    || result.equalsIgnoreCase("7071")) {
                showTipDialog(getString(R.string.offline_dialog_title),
                        getString(R.string.network_error_hint));
                return false;
            } else {
                switch (actionID) {
                case 110:
                    handleCheckReaderUser(result, response);
                    break;
                case 123:
                    handleGetVerifications(result, response);
                    break;
                }
            }
        }
        return true;
    }

    private void handleCheckReaderUser(String result, Object response) {
        // Old interface: only result 0 goes on, and a missing parsed response shows the network
        // dialog. Any other result does nothing here.
        if (!DeviceInfo.isNewInterfaceEnabled()) {
            if (result.equals("0")) {
                ResponseData responseData = (ResponseData) response;
                if (responseData == null) {
                    showTipDialog(getString(R.string.offline_dialog_title),
                            getString(R.string.network_error_hint));
                } else {
                    String registeredStatus = getRegisteredStatus(responseData);
                    // Status 0 means a new account, and statuses 1 and 2 go the reset-password
                    // way. Both paths ask for an SMS code; any other status reports failure and
                    // shows the wrong-number dialog.
                    if (registeredStatus.equals("0")) {
                        recordEvent(6,
                                "handleCheckReaderUser Phone number not registered, enter register",
                                4);
                        accountRegistered = false;
                        sendRequest(smsAction);
                    } else if (registeredStatus.equals("1")
                            || registeredStatus.equals("2")) {
                        recordEvent(
                                7,
                                "handleCheckReaderUser Phone number had registered, enter reset password",
                                4);
                        accountRegistered = true;
                        sendRequest(smsAction);
                    } else {
                        recordEvent(
                                8,
                                "handleCheckReaderUser Phone number check failed, result is "
                                        + registeredStatus, 1);
                        showTipDialog(getString(R.string.title_wrong_phonenumber),
                                getString(R.string.register_wrong_number));
                    }
                }
            }
        } else {
            // New interface: the result code itself decides. 0 registers, 7072 resets the
            // password, and anything else shows the wrong-number dialog.
            if (result.equals("0")) {
                recordEvent(6,
                        "handleCheckReaderUser Phone number not registered, enter register",
                        4);
                accountRegistered = false;
                sendRequest(smsAction);
            } else if (result.equals("7072")) {
                recordEvent(7,
                        "handleCheckReaderUser Phone number had registered, enter reset password",
                        4);
                accountRegistered = true;
                sendRequest(smsAction);
            } else {
                recordEvent(8, "handleCheckReaderUser Phone number check failed, result is "
                        + result, 1);
                showTipDialog(getString(R.string.title_wrong_phonenumber),
                        getString(R.string.register_wrong_number));
            }
        }
    }

    public void handleGetVerifications(String result, Object response) {
        Bundle responseData = (Bundle) response;

        if (result.equals("0")) {
            String verificationImagePath = null;
            if (responseData != null) {
                verificationImagePath = responseData.getString("filename");
            }

            // The drawable is decoded from the file before the file is deleted, so removing the
            // file does not affect the shown image.
            if (null != verificationImagePath && null != Uri.parse(verificationImagePath)) {
                verifyImage.setBackgroundDrawable(Drawable.createFromPath(
                        verificationImagePath));
                // Delete verification image.
                HttpUtils.deleteFile(verificationImagePath);
            }
            recordEvent(20, "handleGetVerifications Get verification image success.",
                    4);
        } else {
            // A failure is shown and recorded only when its code maps to a non-empty message.
            if (DeviceInfo.getResultMessage(result) != null
                    && !"".equals(DeviceInfo.getResultMessage(result))) {
                showTipDialog(getString(R.string.default_title_text),
                        DeviceInfo.getResultMessage(result));
                recordEvent(21, "handleGetVerifications Get verification image failed, result code is "
                        + result, 1);
            }
        }
    }

    private boolean handleResponseByCode(String result, int actionID) {
        // Action 0 counts as handled without doing anything.
        if (actionID == 0 || ignoreResults) {
            return true;
        }

        // For network failures the raw result is also reported to analytics: action 104 goes under
        // the user-name or phone key chosen by registerMode, and action 120 under the
        // reset-password key. Other actions only show the dialog.
        if (result == null || result.equals("-1")
                || result.equals("-2")
                || result.equals("7071")) {
            showTipDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            // A null result becomes an empty string so the analytics call gets a value.
            if (null == result) {
                result = "";
            }

            if (104 == actionID) {
                if (RegisterMode.USER_NAME_REGISTER == registerMode) {
                    Analytics.onEventValue(ContextUtil.getAppContext(),
                            "successRate_usernameRegister", result);
                } else {
                    Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_phoneRegister",
                            result);
                }
            } else if (120 == actionID) {
                Analytics.onEventValue(ContextUtil.getAppContext(), "manual_register_resetPassword",
                        result);
            }

            return false;
        }

        // Dispatch: 33 goes to the SMS handler; 104 goes to handleRegister in the user-name layout
        // and to handlePhoneNumberRegister otherwise; 119 goes to the name check; 120 and 123 go
        // to handleResetPasswordResult.
        switch (actionID) {
        case 33:
            handleGetSmsVerifyCode(result);
            break;
        case 104:
            if (RegisterMode.USER_NAME_REGISTER == registerMode) {
                handleRegister(result);
            } else {
                handlePhoneNumberRegister(result);
            }
            break;
        case 119:
            handleAccountInUse(result);
            break;
        case 120:
            handleResetPasswordResult(result);
            break;
        case 123:
            handleResetPasswordResult(result);
            break;
        }

        return true;
    }

    private void handleGetSmsVerifyCode(String result) {
        Logger.info(logTag, "handleGetSMSVerifyCode");
        // Restarts the countdown first when the code layout is already shown; in the phone layout
        // it does nothing, and a successful result starts the countdown through
        // showVerificationCodeView instead. Failures 7188 and 7124 re-enable the button right
        // away.
        updateVerifyCodeButton(true);
        if (result.equalsIgnoreCase("0")) {
            // Get verification code from SMS.
            recordEvent(9, "handleGetSMSVerifyCode Get SMS verify code success.",
                    4);
            registerSmsReceiver();

            // Only the first successful code switches layouts; a resend from the code layout stays
            // where it is.
            if (registerMode == RegisterMode.PHONE_NUMBER_REGISTER) {
                showVerificationCodeView();
            }

        } else if (result.equalsIgnoreCase("2010")) {
            recordEvent(10, "handleGetSMSVerifyCode Get SMS verify code failed, wrong number.",
                    1);
            showTipDialog(getString(R.string.title_wrong_phonenumber),
                    getString(R.string.invalid_phonenumber));
        } else if (result.equalsIgnoreCase("7188")) {
            recordEvent(11, "handleGetSMSVerifyCode Get SMS verify code failed, result code is "
                    + result, 1);
            updateVerifyCodeButton(false);
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.get_verify_code_failed));
        } else if (result.equalsIgnoreCase("7124")) {
            recordEvent(12,
                    "handleGetSMSVerifyCode Get SMS verify code failed, out of max count limit.",
                    4);
            updateVerifyCodeButton(false);
            showTipDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.getverifycode_limit));
        } else if (result.equalsIgnoreCase("7072")) {
            recordEvent(13,
                    "handleGetSMSVerifyCode Get SMS verify code failed, phone number had registed.",
                    1);
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.phonenumber_was_registed));
        } else {
            recordEvent(11, "handleGetSMSVerifyCode Get SMS verify code failed, result code is "
                    + result, 1);
            showTipDialog(getString(R.string.default_title_text),
                    DeviceInfo.getResultMessage(result));
        }

        // Any result clears the code field in the code layout and focuses it, ready for the next
        // code.
        if (registerMode == RegisterMode.VERIFICATION_CODE) {
            verifyCodeInput.setText("");
            verifyCodeInput.requestFocus();
        }

        // Analyse get SMS verify code false.
        if (!result.equals("0") && verifyCodeRatePending) {
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_verificationCode", result);
            verifyCodeRatePending = false;
        }
    }

    public void handleAccountInUse(String result) {
        hideVerifyCodeLoading();

        // Failure is the default, so a code not matched below leaves the name rejected and blocks
        // validateRegisterForm.
        usernameCheckStatus = UsernameCheckStatus.VERIFY_FAILED;

        if (result.equals("0")) {
            usernameCheckStatus = UsernameCheckStatus.VERIFY_SUCCESSED;
            // A form submit that was waiting on this check is replayed once. The flag is cleared
            // first so the replay does not loop, and the early return skips the success event
            // below. If validation fails again, the method continues and records event 18.
            if (accountRegistered) {
                Logger.info(logTag, "Auto Start Register Again");
                accountRegistered = false;
                if (validateRegisterForm()) {
                    submitUsernameRegister();
                    return;
                }
            }
        } else if (result.equals("7072") || result.equals("4022")) {
            // 7072 and 4022 both mark the name as taken and offer the already-registered dialog.
            usernameCheckStatus = UsernameCheckStatus.REGISTED;
            showAlreadyRegisteredDialog();
            usernameInput.requestFocus();
        } else if (result.equals("7119")) {
            showTipDialog(getString(R.string.default_title_text),
                    getString(R.string.server_response_7119));
            usernameInput.requestFocus();
        } else if (result.equals("4017")) {
            // Nothing to do.
        } else if (DeviceInfo.getResultMessage(result) != null
                && !"".equals(DeviceInfo.getResultMessage(result))) {
            showTipDialog(getString(R.string.default_title_text),
                    DeviceInfo.getResultMessage(result));
        }

        if (result.equals("0")) {
            recordEvent(18, "handleChkAccountInUse User name not register, enter register",
                    4);
        } else {
            recordEvent(19, "handleChkAccountInUse User name check failed, result is " + result,
                    1);
        }
    }

    /**
     * Handle the phone number register result. On success the account name and password are
     * returned to the caller.
     * 
     * @param response
     */
    private void handlePhoneNumberRegister(String response) {
        // Stop register.
        successRatePending = false;

        // finish only schedules closing, so the analytics and event calls after it still run. The
        // caller receives the phone number and the raw password from the static field.
        if (response.equalsIgnoreCase("0")) {
            Toast.makeText(this, R.string.register_success_info, Toast.LENGTH_LONG).show();
            hideSoftKeyboard();

            // Return accountName and password to caller.
            Intent data = new Intent();
            data.putExtra("AccountName", phoneNumber);
            data.putExtra("Password", password);
            setResult(RESULT_OK, data);
            finish();

            // Analyse register account successfully.
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_phoneRegister",
                    "true");
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_manual_register",
                    "true");

            recordEvent(14, "handlePhoneNumberRegister account register success.",
                    4);

            // Analyse get SMS register.
            if (verifyCodeRatePending) {
                Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_verificationCode",
                        "others");
                verifyCodeRatePending = false;
            }
        } else {
            // 7110, 2010 and 7124 get specific dialogs, 4008, 4009, 4010 and 4016 show nothing,
            // and any other code shows its mapped message.
            if (response.equalsIgnoreCase("7110")) {
                showTipDialog(getString(R.string.titile_wrong_code),
                        getString(R.string.register_wrong_code));
            } else if (response.equalsIgnoreCase("2010")) {
                showTipDialog(getString(R.string.title_wrong_phonenumber),
                        getString(R.string.register_wrong_number));
            } else if (response.equalsIgnoreCase("7124")) {
                showTipDialog(getString(R.string.titile_wrong_code),
                        getString(R.string.getverifycode_limit));
            } else if (response.equalsIgnoreCase("4008")
                    || response.equalsIgnoreCase("4009")
                    || response.equalsIgnoreCase("4010")
                    || response.equalsIgnoreCase("4016")) {
                // Nothing to do.
            } else {
                // Other error codes.
                showTipDialog(getString(R.string.default_title_text),
                        DeviceInfo.getResultMessage(response));
            }

            // Analyse register account failure.
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_phoneRegister",
                    "false");
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_manual_register",
                    "false");

            recordEvent(15,
                    "handlePhoneNumberRegister account register failed, result code is "
                            + response, 1);
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_phoneRegister",
                    response);
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_manual_register",
                    response);
        }
    }

    /**
     * 0 for success and other failure. <br>
     * Go to the security question page when success.
     * 
     * @param response
     */
    private void handleRegister(String response) {
        // openSecurityQuestion reads the inputs before finish is called, and the security question
        // page is started for a result with RESULT_CANCELED as request code.
        if (response.equals("0")) {
            startTrackOnEvent("rate_reg_regSucess", "");
            Toast.makeText(this, R.string.register_success_info, Toast.LENGTH_LONG).show();
            hideSoftKeyboard();
            openSecurityQuestion();
            finish();
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_usernameRegister",
                    "true");

            recordEvent(14, "handleRegister account register success.", 4);
        } else {
            // 7072 and 7110 clear the image code and fetch a new image. Other codes fetch a new
            // image only when they map to a non-null message.
            if (response.equalsIgnoreCase("7072")) {
                showTipDialog(getString(R.string.default_title_text),
                        getString(R.string.register_response_7072));
                usernameInput.requestFocus();

                // Clear verify code and refresh verify image.
                usernameVerifyCodeInput.setText("");
                requestVerifyImage();
            } else if (response.equalsIgnoreCase("7110")) {
                showTipDialog(getString(R.string.default_title_text),
                        getString(R.string.server_response_7110));

                // Clear verify code and refresh verify image.
                usernameVerifyCodeInput.setText("");
                requestVerifyImage();
                usernameVerifyCodeInput.requestFocus();
            } else {
                if (DeviceInfo.getResultMessage(response) != null) {
                    showTipDialog(getString(R.string.default_title_text),
                            DeviceInfo.getResultMessage(response));
                    requestVerifyImage();
                }
            }

            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_usernameRegister",
                    "false");

            recordEvent(15, "handleRegister account register failed, result code is " + response,
                    1);
            Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_usernameRegister",
                    response);
        }
    }

    /**
     * Reset login password.
     * 
     * @param response the result code.
     */
    private boolean handleResetPasswordResult(String response) {
        if (response == null
                || response.equals("-1")
                || response.equalsIgnoreCase("-2")
                || response.equalsIgnoreCase("7071")) {
            showTipDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            recordEvent(17, "handleResetPasswordResult reset password failed, result code is "
                    + response, 1);
            return false;
        } else if (response.equals("0")) {
            Toast.makeText(this,
                    getString(R.string.register_success_info),
                    Toast.LENGTH_LONG).show();

            // Return accountName and password to caller.
            Intent data = new Intent();
            data.putExtra("AccountName", phoneNumber);
            data.putExtra("Password", passwordValue);
            setResult(RESULT_OK, data);
            finish();

            recordEvent(16, "handleResetPasswordResult reset password success.",
                    4);
        } else if (response.equals("7118")) {
            showTipDialog(getString(R.string.title_wrong_password),
                    getString(R.string.password_length_invalid));
        } else if (response.equals("7110")) {
            showTipDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.register_wrong_code));
        } else if (response.equals("7091")) {
            // For 7091 the code field is also cleared and focused while the code layout is shown.
            showTipDialog(getString(R.string.titile_wrong_code),
                    DeviceInfo.getResultMessage(response));
            if (registerMode == RegisterMode.VERIFICATION_CODE) {
                verifyCodeInput.setText("");
                verifyCodeInput.requestFocus();
            }
        } else if (response.equals("4008")
                || response.equals("4015")
                || response.equals("4016")) {
            // Nothing to do.
        } else {
            // Other errors.
            showTipDialog(getString(R.string.default_title_text),
                    DeviceInfo.getResultMessage(response));
        }

        // Success reports true, and any other code is reported as itself and recorded as event 17.
        if (response.equals("0")) {
            Analytics.onEventValue(ContextUtil.getAppContext(), "manual_register_resetPassword",
                    "true");
        } else {
            Analytics.onEventValue(ContextUtil.getAppContext(), "manual_register_resetPassword", response);
            recordEvent(17, "handleResetPasswordResult reset password failed, result code is "
                    + response, 1);
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed, down and up, but work happens only on up, and only
        // when hideSoftKeyboard does not claim the press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!hideSoftKeyboard()) {
                    switch (registerMode) {
                    // From the code layout, back returns to the phone layout and closes a pending
                    // success rate as false.
                    case VERIFICATION_CODE:
                        showPhoneNumberRegisterView();

                        if (successRatePending) {
                            if (accountRegistered) {
                                Analytics.onEventValue(ContextUtil.getAppContext(),
                                        "manual_register_resetPassword",
                                        "false");
                            } else {
                                Analytics.onEventValue(ContextUtil.getAppContext(),
                                        "successRate_manual_register",
                                        "false");
                            }
                            successRatePending = false;
                        }
                        break;
                    case USER_NAME_REGISTER:
                        // Without a preset name the user-name layout returns to the phone layout;
                        // with one it falls through and finishes the activity.
                        if (!hasPresetUserName) {
                            showPhoneNumberRegisterView();
                            break;
                        }
                        // fall through.
                    default:
                        // Finished current activity, return to launching activity.
                        finish();
                        break;
                    }
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hide soft keyboard if it exists.
     * 
     * @return true if soft keyboard is shown and is going to be hidden, false otherwise. Note that
     *         when this function returns true, the event should be consumed and not passed on
     *         (e.g. by finishing the current activity), since otherwise soft keyboard won't really
     *         be hidden.
     */
    private boolean hideSoftKeyboard() {
        Logger.debug("softStatus", previousSoftKeyboardShown + "" + ", current:"
                + softKeyboardShown);
        // Returns true when the keyboard is up (it is hidden here) or when it went down less than
        // 500 ms ago. That lets a back press that closed the keyboard be consumed instead of
        // leaving the screen. Example: a change at t and back at t+300 gives true once and clears
        // the previous flag; back at t+700 gives false.
        if (softKeyboardShown) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            if (v != null) {
                Logger.info(logTag, "Current focus is " + v);
                v.clearFocus();
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            softKeyboardShown = false;
            return true;
        } else if (previousSoftKeyboardShown) {
            long divideTime = System.currentTimeMillis() - lastTouchTime;
            Logger.debug("divideTime", divideTime + "");
            if (divideTime < 500) {
                previousSoftKeyboardShown = false;
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public void onBackClickListener() {
        // Same routing as the back key, except the keyboard is hidden without stopping navigation,
        // and the default case defers to the superclass handler instead of finishing directly.
        hideSoftKeyboard();
        switch (registerMode) {
        case VERIFICATION_CODE:
            showPhoneNumberRegisterView();

            if (successRatePending) {
                if (accountRegistered) {
                    Analytics.onEventValue(ContextUtil.getAppContext(), "manual_register_resetPassword",
                            "false");
                } else {
                    Analytics.onEventValue(ContextUtil.getAppContext(), "successRate_manual_register",
                            "false");
                }
                successRatePending = false;
            }
            break;
        case USER_NAME_REGISTER:
            if (!hasPresetUserName) {
                showPhoneNumberRegisterView();
                break;
            }
            // fall through.
        default:
            super.onBackClickListener();
            break;
        }
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isShown) {
        // Records when the state changed and shifts the old state into previousSoftKeyboardShown
        // before storing the new one.
        lastTouchTime = System.currentTimeMillis();
        previousSoftKeyboardShown = softKeyboardShown;
        softKeyboardShown = isShown;
    }

    public void showTipDialog(String title, String message) {
        // Hides the keyboard first; each call opens a new dialog whose confirm button is handled
        // by DialogConfirmListener.
        hideSoftKeyboard();
        final ReaderDialog warningDialog = new ReaderDialog(context, 0, 0);
        warningDialog.setTitleText(title);
        warningDialog.setMessageText(message);
        warningDialog.setLineSpacing(0.0f, 1.25f);
        int padding = (int) context.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        warningDialog.setContentPadding(padding, padding, padding, padding);
        warningDialog.setPositiveButton(R.string.button_confirm, new DialogConfirmListener(warningDialog));
        warningDialog.show();
    }

    /** Show dialog if user had registered. */
    public void showAlreadyRegisteredDialog() {
        hideSoftKeyboard();
        // Offers a reset-password button and an R.string.landing button, each handled by a
        // listener given this activity and the dialog.
        final ReaderDialog warningDialog = new ReaderDialog(context, 0, 2);
        warningDialog.setTitleText(getString(R.string.default_title_text));
        warningDialog.setMessageText(getString(R.string.register_response_7072));
        warningDialog.setLineSpacing(0.0f, 1.25f);
        int padding = (int) context.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        warningDialog.setContentPadding(padding, padding, padding, padding);
        warningDialog.setPositiveButton(R.string.button_reset_password, new ResetPasswordDialogListener(this,
                warningDialog));
        warningDialog.setNegativeButton(R.string.landing, new LandingDialogListener(this, warningDialog));
        warningDialog.show();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        Logger.info(logTag, "onSaveInstanceState");

        super.onSaveInstanceState(outState);
        // Only the code layout saves state: the number, the current code, the password text,
        // passwordValue and accountRegistered.
        if (registerMode == RegisterMode.VERIFICATION_CODE) {
            outState.putInt("currentViewType", registerMode.ordinal());
            outState.putString("strPhoneNumber", phoneNumber);
            // The code is re-read from the input so the saved value matches what is on screen.
            verifyCode = verifyCodeInput.getText().toString().trim();
            outState.putString("strVerificationCode", verifyCode);
            outState.putString("strPassword", phonePasswordInput.getText().toString());
            outState.putString("strPasswordValue", passwordValue);
            outState.putBoolean("accountRegistered", accountRegistered);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        Logger.info(logTag, "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
        // When nothing was saved the key is absent and the default is the current mode's ordinal,
        // so registerMode stays unchanged.
        registerMode = RegisterMode.values()[savedInstanceState.getInt("currentViewType", registerMode.ordinal())];
        phoneNumber = savedInstanceState.getString("strPhoneNumber");
        verifyCode = savedInstanceState.getString("strVerificationCode");
        // restoringState is raised only for the duration of showVerificationCodeView, so the saved
        // code is refilled and no new countdown starts.
        restoringState = true;
        if (registerMode == RegisterMode.VERIFICATION_CODE) {
            phonePasswordInput.setText(savedInstanceState.getString("strPassword"));
            passwordValue = savedInstanceState.getString("strPasswordValue");
            accountRegistered = savedInstanceState.getBoolean("accountRegistered");
            showVerificationCodeView();
        }
        restoringState = false;
    }

}
