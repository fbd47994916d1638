/*
 * An activity for entering a new password once a security answer has been accepted, for an account
 * named by user name. The confirm button's UserNameNextClickListener calls submitNewPassword,
 * which validates the input, checks the network, encrypts the password and sends a
 * ModifyPasswordPresenter request. The reply comes back through SetNewPassword2UserNameHandler to
 * handleServerResult. A static currentInstance tracks the single live screen so the static dialog
 * helper and the handler can reach it; onDestroy clears it and releases any stored presenter.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.obletec.bplusc.app.CMAccountActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ModifyPasswordPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.EditText4Password;
import com.solraren.client.R;

import java.util.HashMap;

public class SetNewPassword2UserName extends CMAccountActivity {
    private final String TAG = "SetNewPassword2UserName";
    /**
     * Static so that showMessageDialog and the handler can reach the live screen; a newer instance
     * finishes the older one in onCreate.
     */
    static SetNewPassword2UserName currentInstance = null;

    /**
     * Set to 1 by initState and reset to 0 in onDestroy.
     */
    private int state = 0;

    private EditText4Password passwordEditText = null;

    private Button confirmButton = null;

    /**
     * Created along with the activity, so replies are handled on the thread that built it.
     */
    private Handler handler = new SetNewPassword2UserNameHandler(this);;

    /**
     * Taken from the "answer" extra and sent unchanged with every modify request.
     */
    private String securityAnswer = "";

    /**
     * Released and nulled by cancelRequest and onDestroy; the handler nulls it on each reply.
     */
    AbsPresenter presenter = null;

    private String userName = null;

    public SetNewPassword2UserName() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_code);

        // Only one screen is kept: an older instance is finished before initState makes this one
        // current.
        if ((currentInstance != null) && (currentInstance != this)) {
            currentInstance.finish();
            currentInstance = null;
        }
        initState();
        initViews();

        // Becomes the x-obletec-msisdn header in submitNewPassword. It is null if the launching
        // intent lacks this extra.
        userName = getIntent().getStringExtra("UserNameUTF8");
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        if (currentInstance == this) {
            currentInstance = null;
        }
        state = 0;
        passwordEditText = null;
        confirmButton = null;
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    /*
     * Get current instance.
     */
    public static SetNewPassword2UserName getInstance() {
        return currentInstance;
    }

    /*
     * Initialize state from the intent.
     */
    private void initState() {
        currentInstance = this;
        state = 1;

        // The launching intent must carry extras, since getExtras() is used directly; a missing
        // "answer" key leaves securityAnswer null.
        securityAnswer = getIntent().getExtras().getString("answer");
    }

    /*
     * Initialize views.
     */
    private void initViews() {
        setTitleBarText(getString(R.string.wlan_login_registertext));
        Logger.verbose("Morgan", "setTitle : " + getClass());
        passwordEditText = (EditText4Password) findViewById(R.id.new_code_edittext);
        // Password not visible
        passwordEditText.setDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_password_hide), null, false);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        // The listener hides the soft keyboard and then calls submitNewPassword.
        confirmButton.setOnClickListener(new UserNameNextClickListener(this));
    }

    /**
     * Common dialog, with only one confirm event.
     *
     * @param title : Title of the dialog.
     * @param message : Message of the dialog.
     */
    public static void showMessageDialog(String title, String message) {
        // Uses the static current instance as its context, so it must be called while a screen is
        // live; otherwise getInstance() returns null.
        final ReaderDialog messageDialog = new ReaderDialog(
                SetNewPassword2UserName.getInstance(), 0, 0);
        messageDialog.setTitleText(title);
        messageDialog.setMessageText(message);
        messageDialog.setMessageLineSpacing(0f, 1.25f);

        int btnPadding = (int) SetNewPassword2UserName.getInstance().getResources()
                .getDimension(R.dimen.cmreader_dialog_text_padding);
        messageDialog.setMessagePadding(btnPadding, btnPadding, btnPadding, btnPadding);
        messageDialog.setConfirmButton(R.string.button_confirm, new DialogConfirmListener(messageDialog));
        messageDialog.show();
    }

    /**
     * Validate the password, check the network and submit the modify request.
     */
    final void submitNewPassword() {
        // Trimmed before the checks, so leading or trailing spaces never count toward the
        // six-character minimum.
        String password = passwordEditText.getText().toString().trim();
        if (validatePassword(password)) {
            // When offline, only a dialog is shown: no request is sent and no progress dialog
            // appears.
            if (!NetworkState.getInstance().isNetworkAvailable()) {
                showMessageDialog(getString(R.string.default_title_text),
                        getString(R.string.network_error_hint));
            } else {
                // Only the encrypted form is sent. oldPassword goes as null, and the answer from
                // the intent is sent with it.
                password = LoginModel.getInstance(SetNewPassword2UserName.this).encryptPassword(
                        password);
                Bundle bundle = new Bundle();
                bundle.putString("oldPassword", null);
                bundle.putString("newPassword", password);
                bundle.putString("answer", securityAnswer);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-obletec-msisdn", userName);
                bundle.putSerializable("hesders", headers);
                new ModifyPasswordPresenter(SetNewPassword2UserName.this, handler).sendRequest(bundle);
                // The progress dialog stays up until handleServerResult dismisses it when the
                // reply arrives.
                showProgressDialog();
            }
        }
    }

    /*
     * Validate entered password.
     */
    private boolean validatePassword(String password) {
        boolean retValue = true;
        // An empty or short password each shows a dialog and refocuses the field. For example,
        // "abc12" (5 characters) fails, while "abc123" passes.
        if (StringUtil.isEmpty(password)) {
            showMessageDialog(getString(R.string.default_title_text),
                    getString(R.string.toast_input_new_password));
            retValue = false;
            passwordEditText.setFocusable(true);
            passwordEditText.requestFocus();
        } else if (password.length() < 6) {
            showMessageDialog(getString(R.string.default_title_text),
                    getString(R.string.wlan_error_message_password_length_less_than_six));
            passwordEditText.setFocusable(true);
            passwordEditText.requestFocus();
            retValue = false;
        }
        return retValue;
    }

    /**
     * Result return from server.
     *
     * @param result : Result code from server.
     */
    final boolean handleServerResult(String result) {
        boolean retValue = true;
        dismissProgressDialog();
        // 7071 opens an error dialog offering a resend, unless one is already showing; its
        // listener calls submitNewPassword again.
        if ((result != null) && (result.equalsIgnoreCase("7071"))) {
            if (!ErrorDialog.isShowing(SetNewPassword2UserName.this)) {
                ErrorDialog errorDialog = new ErrorDialog(SetNewPassword2UserName.this);
                errorDialog.showError(true, result, new SetNewPassword2UserNameResendListener(this));
            }
        } else if ((result == null) || result.equalsIgnoreCase("-1")) {
            showMessageDialog(getString(R.string.default_title_text),
                    getString(R.string.network_error_hint));
            retValue = false;
        } else if (result.equals("-2")) {
            showMessageDialog(getString(R.string.default_title_text),
                    DeviceInfo.getErrorMessage(result));
        } else if (result.equals("0")) {
            Toast.makeText(SetNewPassword2UserName.this,
                    getString(R.string.toast_password_modify_success), Toast.LENGTH_LONG).show();

            // The trimmed plain text from the field, not the encrypted value, is passed to
            // onPasswordModified.
            onPasswordModified(passwordEditText.getText().toString().trim());

        } else if (result.equals("4008")) {
            // 4008, 4011 and 4012 are only logged, with no dialog shown.
            Logger.warn(TAG, "result:4008");
        } else if (result.equals("4011")) {
            Logger.warn(TAG, "result:4011");
        } else if (result.equals("4012")) {
            Logger.warn(TAG, "result:4012");
        } else {
            // Any other code, for example "9999", gets the generic modify-failed dialog.
            showMessageDialog(getString(R.string.default_title_text),
                    getString(R.string.personal_modify_password_failed));
        }
        return retValue;
    }

    @Override
    protected void cancelRequest() {
        // Because the field is nulled after release, a second call does nothing.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

}
