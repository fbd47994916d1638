/*
 * A screen that lets a user set a security question and answer, or skip. onClick validates the
 * inputs and the network, then builds a request with the encrypted password and a header holding
 * the encoded user name, and shows a progress dialog. The presenter's message 81 reaches a Handler
 * subclass, which passes the code to handleResult to close the dialog and either finish or show
 * the error. clearPresenter releases an unfinished request.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.app.CMAccountActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.SetMySecurityQuestionPresenter;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.R;

import java.util.HashMap;

/**
 * 注册成功后设置密保问题（找回密码时回答）。Extras：Username 用户名，strPassWord 密码，strUserNameFront 编码后的用户名。
 * 可以跳过。
 */
public class MySpaceSetSecurityQuestionActivity extends CMAccountActivity implements View.OnClickListener {

    private EditText questionInput;

    private EditText answerInput;

    private String password;

    private String encodedUserName;

    /**
     * Held while a request is in flight so clearPresenter can release it; handleResult clears it.
     */
    AbsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_security_question);
        setTitleBarText(R.string.set_security_question_title);

        // The plain password from the intent is encrypted only when the request is built.
        password = getIntent().getStringExtra("strPassWord");
        encodedUserName = getIntent().getStringExtra("strUserNameFront");

        questionInput = (EditText) findViewById(R.id.security_question_edittext);
        answerInput = (EditText) findViewById(R.id.security_answer_edittext);
        ((Button) findViewById(R.id.security_question_submit_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.security_question_skip_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Skip just closes the screen; every other registered click is the submit button.
        if (v.getId() == R.id.security_question_skip_button) {
            finish();
            return;
        }
        String question = questionInput.getText().toString().trim();
        String answer = answerInput.getText().toString().trim();
        // Checks run in the order question, answer, network, and only the first failure is shown,
        // with focus moved to the empty field.
        if (StringUtil.isEmpty(question)) {
            Toast.makeText(this, R.string.toast_input_security_question, Toast.LENGTH_SHORT).show();
            questionInput.requestFocus();
        } else if (StringUtil.isEmpty(answer)) {
            Toast.makeText(this, R.string.toast_input_security_answer, Toast.LENGTH_SHORT).show();
            answerInput.requestFocus();
        } else if (!NetworkState.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        } else {
            hideSoftInput();
            Bundle bundle = new Bundle();
            bundle.putString("question", question);
            bundle.putString("answer", answer);
            bundle.putString("password", LoginModel.getInstance(this).encryptPassword(password));
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-msisdn", encodedUserName);
            bundle.putSerializable("headers", headers);
            presenter = new SetMySecurityQuestionPresenter(this, handler);
            presenter.sendRequest(bundle);
            // The dialog stays until handleResult runs, which dismisses it on every outcome.
            showProgressDialog();
        }
    }

    /** setMySecurityQuestion的结果（消息81） */
    final void handleResult(String resultCode) {
        dismissProgressDialog();
        presenter = null;
        if ("0".equals(resultCode)) {
            Toast.makeText(this, R.string.set_security_question_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // On failure the screen stays open with the inputs kept, so the user can submit again.
            Toast.makeText(this, DeviceInfo.getErrorMessage(resultCode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void clearPresenter() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * Field initializers run before onCreate, so the handler exists by the time onClick passes it
     * to the presenter.
     */
    private Handler handler = new SecurityQuestionResultHandler(this);

    /** 接收设置密保问题的结果 */
    static class SecurityQuestionResultHandler extends Handler {

        final MySpaceSetSecurityQuestionActivity activity;

        SecurityQuestionResultHandler(MySpaceSetSecurityQuestionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; arg1 is turned back into the string code that
            // handleResult compares against.
            if (msg.what == 81) {
                activity.handleResult(String.valueOf(msg.arg1));
            }
        }
    }
}
