/*
 * Lets the user enter an account name and decides how a password reset continues for it.
 * checkAccountName2 classifies the trimmed name as an 11-digit phone number or a name of at least
 * five characters, then stores it together with isPhoneAccount. submitAccount then sends either an
 * encrypted-number lookup through SmsPresenter or an account check through AccountCheckPresenter,
 * and both reply to presenterHandler, while requestSecurityQuestion replies to securityHandler.
 * The public handle methods turn reply codes into dialogs or into the next screen:
 * SetNewPassword2Phonenumber for phone accounts, PasswordSecurityQuestionValidate for other
 * accounts. The static activityInstance is set in onCreate and onResume and cleared in onDestroy;
 * it backs the static showMessageDialog, which dereferences it and so needs it non-null.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obletec.bplusc.app.CMAccountActivity;
import com.obletec.bplusc.httpservice.crypto.AesCipherHelper;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.AccountCheckPresenter;
import com.obletec.bplusc.presenter.SecurityQuestionPresenter;
import com.obletec.bplusc.presenter.SmsPresenter;
import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.presenter.parser.ContactLoader;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.RegisterEditTextWithDel;
import com.solraren.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry screen for resetting the password of an account.
 */
public class ResetPasswordMain extends CMAccountActivity{
    
    private final String TAG = "ResetPasswordMain";
    
    /**
     * Shared with the static showMessageDialog and used as the context for the phone lookup
     * presenter and the new-password intent; initData sets it and onDestroy resets it to null.
     */
    static ResetPasswordMain activityInstance = null;
    
    private RegisterEditTextWithDel accountNameEdit = null; // Account name input
    
    /**
     * Normalized, trimmed name, stored only when checkAccountName2 succeeds; both request paths
     * send it and it is passed on as the phone number.
     */
    String accountName;
    
    /**
     * Set by checkAccountName2: true for an 11-digit numeric name, false for a valid non-numeric
     * one; it selects both the request in submitAccount and the code table used in
     * handleResponseCode.
     */
    boolean  isPhoneAccount;
    
    private Button confirmButton = null; // Confirm button
    
    /**
     * Holds the presenter of the latest request; clearPresenter releases it and drops the
     * reference, and onDestroy calls clearPresenter.
     */
    AbsPresenter presenter = null; // Current presenter object
    
    /** Received by Intent */
    private String usernameExtra;

    /**
     * Read only in submitAccount. While true, phone accounts are looked up through
     * SmsPresenter instead of AccountCheckPresenter.
     */
    private boolean needsSecurityCheck = true; // security check needed
    
    private String securityQuestion = null; // The security question passed to the validate window

    /**
     * Stays empty until requestSecurityQuestion URL-encodes a non-empty accountName; the same
     * value is the request header and the name handed to the validate screen.
     */
    String encodedAccountName = ""; // The user encoded account name

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        Logger.debug(TAG, "onCreate");
        
        // Remove the title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView adds content, otherwise Android
        // throws, so it comes first in onCreate.
        super.onCreate(savedInstanceState);

        // fetch information from intent. 
        usernameExtra = getIntent().getStringExtra("Username");
        
        setContentView(R.layout.protect_back_code);
        
        // usernameExtra is read before initView because initView pre-fills the name field from it
        // when it is non-empty.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // Reassigns the static reference so it points to this activity again if another instance
        // set it while this one was in the background.
        initData();
    }

    /**
     * Handle operation success
     */
    @Override
    protected void handleOperationSuccess(String password) {
        Logger.info(TAG, "handleOperationSuccess");
        // Hands the account name and the new password back to the caller as the activity result;
        // the activity is not finished here.
        Intent protectIntent = new Intent();
        protectIntent.putExtra("AccountName", accountName);
        protectIntent.putExtra("Password", password);
        setResult(RESULT_OK, protectIntent);
    }

    /**
     * Destroy view references when finishing activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityInstance = null;
        accountNameEdit = null;
        confirmButton = null;
        clearPresenter(); 
        // Removes every pending callback and message of the security handler so none is delivered
        // to this destroyed activity, then drops the handler.
        securityHandler.removeCallbacksAndMessages(null);
        securityHandler = null;
    }
    
    /**
     * Clear presenter reference.
     */
    @Override
    protected void clearPresenter() {
        if(null != presenter) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * Initialize the views in layout. Add listeners as well.
     */    
    private void initView() {
        Logger.debug(TAG, "initView");

        // Hide the search button in the title
        setTitleBarBookStoreVisibility(View.GONE);
        
        // Set protect title text
        setTitleBarText(getString(R.string.reset_password_main_title));
        Logger.info("Tomas", "setTitle : " + getClass());
        
        // Set account name edittext
        accountNameEdit = (RegisterEditTextWithDel) findViewById(R.id.account_name_edittext);
        accountNameEdit.setDrawables(null, null, null, null);
        if (null != usernameExtra && !usernameExtra.equals("")) {
            accountNameEdit.setText(usernameExtra);
        }

        // Set confirm button
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ResetPasswordNextClickListener(this));
    }

    /**
     * Check account name.
     * 
     * @return true if account name not empty, otherwise false.
     */
    final boolean checkAccountName2() {
        // The text is trimmed before it is normalized, so surrounding spaces never count toward
        // the length checks below.
        String accountName = StringUtil.normalize(accountNameEdit.getText().toString().trim());
        Logger.info("CMActivity", "checkAccountName() accountName = " + accountName);
        try {
            // Each rejection throws: an empty name, a numeric name whose length is not 11 (for
            // example 1234567), or a non-numeric name shorter than 5 characters (for example
            // abcd); the catch shows the message, refocuses the field and returns false without
            // changing accountName.
            if (accountName.equals("")) {
                throw new Exception(getString(R.string.account_name_empty));
            } else {
                // A name such as 12345678901 (numeric, 11 digits) becomes a phone account, and
                // abcde (non-numeric, 5 characters) becomes an ordinary account.
                if (StringUtil.isNumeric(accountName)) {
                    if (isPhoneNumber(accountName)) {
                        isPhoneAccount = true;
                    }
                } else {
                    if (isValidAccountName(accountName)) {
                        isPhoneAccount = false;
                    }
                }
            }
            this.accountName = accountName;
            return true;
        } catch (Exception exception) {
            Logger.info(TAG, exception.getMessage());
            showMessageDialog(getString(R.string.default_title_text), exception.getMessage());
            accountNameEdit.requestFocus();
        }
        return false;
    }
    
    /**
     * Never returns false: a wrong length throws an exception carrying the message that
     * checkAccountName2 shows.
     */
    private boolean isPhoneNumber(String accountName) throws Exception {
        if (accountName.length() != 11) {
            throw new Exception(getString(R.string.account_name_wrong));
        }
        return true;
    }
    
    /**
     * Same contract as isPhoneNumber, with a minimum length of 5 instead of an exact length of 11.
     */
    private boolean isValidAccountName(String accountName) throws Exception {
        if (accountName.length() < 5) {
            throw new Exception(getString(R.string.account_name_wrong));
        }
        return true;
    }

    /**
     * Check the account with the server if the network is available.
     */
    protected void submitAccount() {
        // Check network first, return directly if network is not available
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            // Returns before the progress dialog is shown, so no wait dialog is left open when
            // offline.
            showMessageDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
            return;
        }

        // Show wait dialog.
        showProgressDialog();

        // needsSecurityCheck is never cleared in this class, so every phone account takes the
        // encrypted-number lookup.
        if (isPhoneAccount && needsSecurityCheck) {
            queryAccountByPhone();
        } else {
            // Names that are not phone numbers are checked by AccountCheckPresenter with the plain
            // name and the same login-type header as the phone lookup.
            Bundle bundle = new Bundle();
            bundle.putString("accountName", accountName);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-login-type", "3");
            bundle.putSerializable("headers", headers);
            
            // The new presenter replaces the field, and its reply goes to presenterHandler.
            presenter = new AccountCheckPresenter(this, presenterHandler);
            
            presenter.sendRequest(bundle);
        }
    }
    
    private void queryAccountByPhone() {
        ArrayList<String> msisdnList = new ArrayList<String>();
        // The list carries a single encrypted number; if encryption fails, the entry is null.
        msisdnList.add(encryptMsisdn(accountName));
        Bundle bundle = new Bundle();
        // Uses the static activityInstance as its context, which is this activity once initData
        // has run.
        presenter = new SmsPresenter(activityInstance, presenterHandler);
        bundle.putStringArrayList("msisdnList", msisdnList);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-login-type", "3");
        bundle.putSerializable("headers", headers);
        presenter.sendRequest(bundle);
    }
    
    /**
     * msisdn加密
     * 
     * @param msisdn
     *            需加密的手机号码
     * @return 加密之后的字符串
     */
    private String encryptMsisdn(String msisdn) {
        String encryptString = null;
        String key = "MSISDN_KEY_PLACEHOLDER";
        try {
            MessageDigest md = null;
            // The MD5 digest of the key string's bytes (platform default charset) is always 16
            // bytes and serves as the AES key; any exception is printed and leaves the result
            // null.
            md = MessageDigest.getInstance("MD5");
            encryptString = AesCipherHelper.encrypt(msisdn, md.digest(key.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptString;
    }

    /**
     * Handles the result of account check.
     * 
     * @param resultCode : the request result code.
     * @param httpStatus : the status of the request.
     * @return true if the result code was handled, otherwise false.
     * 
     */
    public boolean handleResponseCode(String resultCode, int httpStatus) {
        // The net work is normal
        if (httpStatus != 0) {
            // Check the error code first
            if (resultCode == null || resultCode.equals("-1") || resultCode.equalsIgnoreCase("-2") || resultCode.equalsIgnoreCase("7071")) {
                showMessageDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
                // These codes count as network failures: they return false as an httpStatus of 0
                // does, but they show a dialog.
                return false;
            }
            // The same code means different things per account type: 7072 sends a phone account
            // straight to the new-password screen but an ordinary account on to the
            // security-question request; 4022 applies only to phone accounts and 4017 only to
            // ordinary ones.
            if (isPhoneAccount) {
                if (resultCode.equals("0")) { // Not registered
                    showNotRegisteredDialog();
                } else if (resultCode.equals("7072") || resultCode.equals("4022")) { // A user
                    openSetNewPassword();
                } else if (resultCode.equals("7119")) {
                    showMessageDialog(getString(R.string.default_title_text), getString(R.string.server_response_7119));
                    accountNameEdit.requestFocus();
                } else {
                    showMessageDialog(getString(R.string.default_title_text), DeviceInfo.getErrorMessage(resultCode));
                }
            } else {
                if (resultCode.equals("0")) { // Not registered
                    showNotRegisteredDialog();
                } else if (resultCode.equals("7072")) { // A user
                    requestSecurityQuestion();
                } else if (resultCode.equals("7119") || resultCode.equals("4017")) {
                    showMessageDialog(getString(R.string.default_title_text), getString(R.string.server_response_7119));
                    accountNameEdit.requestFocus();
                } else {
                    showMessageDialog(getString(R.string.default_title_text), DeviceInfo.getErrorMessage(resultCode));
                }
            }
            // Each remaining path has shown a dialog or opened a screen, so the code counts as
            // handled.
            return true;
        }

        // An httpStatus of 0 returns false without any dialog.
        return false;
    }
    
    /**
     * Handles the result of querying the account by phone number.
     * 
     * @param message : the message from presenter.
     * @return true if the user info was handled, otherwise false.
     */
    public boolean handleResultMessage(Message message) {
        // arg1 is an int, so resultCode is never null and codes compare as decimal text; for
        // example, arg1 of -2 gives "-2".
        String resultCode = String.valueOf(message.arg1);
        boolean isSuccess = false;
        // A what of 0 ends as failure before any code is checked and shows no dialog.
        if (message.what == 0) {
            isSuccess = false;
        } else if (resultCode == null || resultCode.equals("-1") || resultCode.equalsIgnoreCase("-2") || resultCode.equalsIgnoreCase("7071")) {
            // net error
            showMessageDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
            isSuccess = false;
        } else {
            // Only an arg1 of 0 with a non-null ResponseData in obj counts as success; any other
            // code shows the generic network error.
            if (message.arg1 == 0) {
                ResponseData response = (ResponseData) message.obj;
                if (null == response) {
                    showMessageDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
                    isSuccess = false;
                } else {
                    handleUserInfo(response);
                    isSuccess = true;
                }
            } else {
                showMessageDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 处理手机号查询的结果
     * @param response
     */
    private void handleUserInfo(ResponseData response) {
        ContactLoader contactLoader = new ContactLoader();
        // Acts only when the parse yields exactly one entry; with zero or several entries nothing
        // is shown.
        ArrayList<ReaderUserInfo> list = contactLoader.parse(response);
        if (list.size() == 1) {
            String state = list.get(0).getState();
            // States 1 and 2 both lead to the new-password screen; a state other than 0, 1, 2 or
            // -1 shows nothing.
            if (state.equals("0")) {//未注册
                showNotRegisteredDialog();
            } else if (state.equals("1") || state.equals("2")) {//已注册
                openSetNewPassword();
            } else if (state.equals("-1")) {//无此号码
                showMessageDialog(getString(R.string.title_wrong_phonenumber), getString(R.string.server_response_7119));
            }
        }
    }
    
    private void openSetNewPassword() {
        // Hides the keyboard before leaving; accountName goes out under the PhoneNumber key that
        // SetNewPassword2Phonenumber reads.
        hideInputMethod();
        Intent intent = new Intent(activityInstance, SetNewPassword2Phonenumber.class);
        intent.putExtra("PhoneNumber", accountName);
        startActivity(intent);
    }

    /**
     * Request security question
     */
    final void requestSecurityQuestion() {
        // Check network first, return directly if network is not available
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            showMessageDialog(getString(R.string.default_title_text), getString(R.string.network_error_hint));
            return;
        }

        try {
            // A null or empty name skips encoding, so encodedAccountName keeps its earlier value;
            // URLEncoder turns spaces into + and escapes other unsafe characters as %XX UTF-8
            // bytes, so a b becomes a+b.
            if (accountName != null && !"".equals(accountName)) {
                encodedAccountName = URLEncoder.encode(accountName, "UTF-8");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        Bundle bundle = new Bundle();
        HashMap<String, String> headers = new HashMap<String, String>();
        LoginModel.getInstance(this);
        headers.put("x-obletec-msisdn", encodedAccountName);
        bundle.putSerializable("hesders", headers);

        // Setup security question handler
        presenter = new SecurityQuestionPresenter(this, securityHandler);
        // This reply goes to securityHandler rather than presenterHandler.
        presenter.sendRequest(bundle);
        // The progress dialog is shown after sending; handleRequestResult dismisses it
        // before reading the code.
        showProgressDialog();
    }

    /**
     * Handle the result returned from presenter.
     * 
     * @param resultCode : the result code from server, used to verify whether succeed.
     * @param result : the result information returned from server.
     * @return true if the result code was handled, otherwise false. 
     */
    public boolean handleRequestResult(String resultCode, ResponseData result) {
        boolean flag = false;
        try {

            // The wait dialog is dismissed first, so every outcome below, including the early 7071
            // return, leaves no progress dialog behind.
            dismissProgressDialog();

            // Code 7071 opens an ErrorDialog with a resend listener unless one is already showing,
            // so repeated replies do not stack dialogs; the early return still runs the finally
            // block.
            if (null != resultCode && resultCode.equalsIgnoreCase("7071")) {
                if (!ErrorDialog.isDialogShowing(this)) {
                    ErrorDialog errorDialog = new ErrorDialog(this);
                    errorDialog.showError(true, resultCode, new ResetPasswordResendListener(this));
                }
                return true;
            }

            // null and -1 are the only codes that leave flag false; -2, 0, 7155, 2006 and any
            // unlisted code return true, and unlisted codes show nothing.
            if (resultCode == null || resultCode.equalsIgnoreCase("-1")) {
                showMessageDialog(getString(R.string.default_title_text), getString(R.string.network_error_hint));
            } else {
                flag = true;
                if (resultCode.equals("-2")) {
                    showMessageDialog(getString(R.string.default_title_text), DeviceInfo.getErrorMessage(resultCode));
                } else if (resultCode.equals("" + 0)) {
                    //Get security question from the result, and jump to validate window.
                    securityQuestion = extractSecurityQuestion(result);
                    openSecurityQuestionValidate();
                } else if (resultCode.equals("7155")) { // Security question has not been set.
                    showSecurityQuestionNotSetDialog();
                } else if (resultCode.equals("2006")) {
                    showMessageDialog(getString(R.string.default_title_text), getResources().getString(R.string.server_response_2006));
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            // The result is cleared on every path, so its data has to be read before this method
            // returns.
            if (null != result) {
                result.clear();
            }
        }

        return flag;
    }
    
    /**
     * extract security question from the result
     * 
     * @param result
     */
    private String extractSecurityQuestion(ResponseData result) {
        String securityQuestion = "";
        if (null != result) {
            // Only the first node under this path is read; if result or the node list is null, the
            // question stays empty.
            ArrayList<XmlNode> securityQuestionList = result.getNodes("Response.GetMySecurityQuestionRsp.question");
            if (null != securityQuestionList) {
                XmlNode xmlNode = securityQuestionList.get(0);
                if (null != xmlNode) {
                    securityQuestion = xmlNode.getValue();
                }
            }
        }
        return securityQuestion;
    }

    /**
     * jump to security question window
     */
    protected void openSecurityQuestionValidate() {
        // Passes the URL-encoded name rather than accountName, together with the question
        // extracted in handleRequestResult.
        Intent intent = new Intent(this, PasswordSecurityQuestionValidate.class);
        intent.putExtra("UserNameUTF8", encodedAccountName);
        intent.putExtra("SecurityQuestion", securityQuestion);
        startActivity(intent);
    }

    /**
     * Keep a reference to the current instance.
     */
    private void initData() {
        Logger.debug(TAG, "initData");

        activityInstance = this;
    }
    
    public static void showMessageDialog(String title, String content){
        // Being static, this method relies on activityInstance being set; it builds the plain
        // one-button notice used throughout this screen.
        ReaderDialog confirmDialog = new ReaderDialog(activityInstance, 0, 0);
        confirmDialog.setDialogTitle(title);
        confirmDialog.setDialogMessage(content);
        confirmDialog.setMessageLineSpacing(0.0f, 1.25f);
        int padding = (int)activityInstance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        confirmDialog.setMessagePadding(padding, padding, padding, padding);
        confirmDialog.setPositiveButton(R.string.button_confirm, new DialogCancelListener(confirmDialog));
        confirmDialog.show();
    }
    
    public void showNotRegisteredDialog(){
        // Same styling as showMessageDialog but with two buttons: register, handled by
        // ResetPasswordSuccessListener, and cancel, handled by ResetPasswordDismissListener.
        ReaderDialog confirmDialog = new ReaderDialog(activityInstance, 0, 2);
        confirmDialog.setDialogTitle(getString(R.string.default_title_text));
        confirmDialog.setDialogMessage(getString(R.string.account_name_not_registered));
        confirmDialog.setMessageLineSpacing(0.0f, 1.25f);
        int padding = (int)activityInstance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        confirmDialog.setMessagePadding(padding, padding, padding, padding);
        confirmDialog.setPositiveButton(R.string.register_title, new ResetPasswordSuccessListener(this, confirmDialog));
        confirmDialog.setNegativeButton(R.string.button_cancel, new ResetPasswordDismissListener(this, confirmDialog));
        confirmDialog.show();
    }
    
    public void showSecurityQuestionNotSetDialog(){
        // Shown when handleRequestResult receives 7155; the register_title button goes to
        // ResetPasswordWLanListener and cancel goes to ResetPasswordCancelListener.
        ReaderDialog confirmDialog = new ReaderDialog(activityInstance, 0, 2);
        confirmDialog.setDialogTitle(getString(R.string.default_title_text));
        confirmDialog.setDialogMessage(getString(R.string.not_set_security_question));
        confirmDialog.setMessageLineSpacing(0.0f, 1.25f);
        int padding = (int)activityInstance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        confirmDialog.setMessagePadding(padding, padding, padding, padding);
        confirmDialog.setPositiveButton(R.string.register_title, new ResetPasswordWLanListener(this, confirmDialog));
        confirmDialog.setNegativeButton(R.string.button_cancel, new ResetPasswordCancelListener(this, confirmDialog));
        confirmDialog.show();
    }
    
    /**
     * Field initializers run at construction, so both handlers exist before onCreate; this one
     * receives the replies of the account check and the phone lookup.
     */
    Handler presenterHandler = new ResetPasswordResultHandler(this);
    
    /**
     * Receives the SecurityQuestionPresenter replies; onDestroy empties its queue and sets it to
     * null.
     */
    Handler securityHandler = new ResetPasswordHandler(this);
}
