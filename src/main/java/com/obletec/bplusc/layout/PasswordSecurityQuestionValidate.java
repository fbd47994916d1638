/*
 * Security-question step of password recovery. The activity shows the question passed in the
 * intent and checks that an answer was typed. It then sends the answer through
 * ValidateMySecurityQuestionPresenter, with the user name as the x-obletec-msisdn header.
 * handleValidateResponse reads the result code: on success it opens SetNewPassword2UserName with
 * the user name and answer, and otherwise it shows an error dialog. A static instance field keeps
 * only one live activity and is the context for the static error dialog.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMAccountActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ValidateMySecurityQuestionPresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.NewEditTextWithDel;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PasswordSecurityQuestionValidate extends CMAccountActivity {

    // for logging
    private final String tag = "PasswordSecurityQuestionValidate";
    
    private int step = 0;
    
    private TextView questionView = null;
    private NewEditTextWithDel answerEditText = null;
    private Button nextButton = null;
    
    static PasswordSecurityQuestionValidate instance = null;
    /**
     * Question from the "question" extra, shown by initView before onCreate overwrites the view
     * text.
     */
    private String question = "";
    
    private String answer = "";
    
    AbsPresenter presenter = null;
    
    // the account of current user
    private String userName = null;
    private String securityQuestion = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.debug(tag, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_key);

        // Any earlier instance is finished; initData then makes this one the static instance.
        if (instance != null && instance != this)
        {
            instance.finish();
            instance = null;
        }
        
        initData();
        initView();
        
        userName = getIntent().getStringExtra("UserNameUTF8");
        securityQuestion = getIntent().getStringExtra("SecurityQuestion");
        // Replaces the text initView took from the "question" extra, so the "SecurityQuestion"
        // extra is what the user finally sees.
        questionView.setText(securityQuestion);
    }
    
    @Override
    protected void onResume()
    {
    	Logger.debug(tag, "onResume");
    	super.onResume();
    }

    @Override
    public void onDestroy()
    {
    	if (instance == this) {
    		instance = null;
    	}
    	step = 0;
    	questionView = null;
        answerEditText = null;
        nextButton = null;
        super.onDestroy();
    }
    
    /**
     * init data from the intent
     */
    private void initData() {
    	Logger.debug(tag, "initData");
        instance = this;
        step = 1;
        
        // getExtras is used without a null check, so the launching intent must carry extras.
        Bundle extras = getIntent().getExtras();
        question = extras.getString("question");
    }
    
    /**
     * init view for user
     */
    private void initView() {
    	Logger.debug(tag, "initView");
        questionView = (TextView) findViewById(R.id.question);
        questionView.setText(question);
        answerEditText = (NewEditTextWithDel) findViewById(R.id.answer);
        answerEditText.setDrawablesWithFlag(null, null, null, null, false);
        
        nextButton = (Button) findViewById(R.id.next_step);
        nextButton.setOnClickListener(new PasswordQuestionClickListener(this));
    }
    
    protected boolean validateAnswer()
    {
        boolean result = true;
        
        // The trimmed answer is stored only when it is non-empty; an empty answer shows a dialog
        // and refocuses the field.
        String editTextContent = answerEditText.getText().toString().trim();
        if(StringUtil.isEmpty(editTextContent))
        {
            result = false;
            showErrorDialog(getString(R.string.default_title_text),
                    getString(R.string.toast_input_security_answer));
            answerEditText.requestFocus();
        } else {
            answer = editTextContent;
        }
        
        return result;
    }
    
    final void submitAnswer() {
		if (!NetworkState.getInstance().isNetworkAvailable()) {
			showErrorDialog(getString(R.string.default_title_text),
					getString(R.string.network_error_hint));
		} else {
			// The answer is read again here, so it is sent even if validateAnswer was not called
			// first.
			answer = answerEditText.getText().toString().trim();
			if (StringUtil.isEmpty(answer)) {
				showErrorDialog(getString(R.string.default_title_text),
						getString(R.string.input_key));
				answerEditText.setFocusable(true);
				answerEditText.requestFocus();
			} else {
				Bundle presenterParams = new Bundle();
				presenterParams.putString(
						"answer", answer);
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("x-obletec-msisdn", userName);

				presenterParams
						.putSerializable("hesders", headers);
				// Cancelling first keeps only one validation request in flight.
				cancelRequest();
				presenter = new ValidateMySecurityQuestionPresenter(this,
						handler);
				presenter.sendRequest(presenterParams);
				showProgressDialog();
			}
		}
	}
    
    private Handler handler = new PasswordQuestionHandler(this);
    
    /**
     * handle validate security answer response
     * 
     * @param resultCode
     *          result code
     * @param rspData
     *          response data, released after handling
     */
    public boolean handleValidateResponse(String resultCode,  ResponseData rspData) {
	    boolean result = true;
	    try {
	    	// The progress dialog is closed before any branch. Code 7071 opens an ErrorDialog with
	    	// a resend listener, unless one is already showing, and counts as handled. Null or -1
	    	// means a network failure and returns false. 0 opens the new-password screen, and 7116
	    	// and 7117 show the server's desc text or a default wrong-answer message.
	    	dismissProgressDialog();
		
			if (resultCode != null && resultCode.equalsIgnoreCase("7071")) {
				if (!ErrorDialog.isDialogShowing(this)) {
					ErrorDialog errorDialog = new ErrorDialog(this);
					errorDialog.showDialog(true, resultCode,
							new PasswordQuestionResendListener(this));
				}
		
				return result;
			}
			if (resultCode == null || resultCode.equalsIgnoreCase("-1")) {
				showErrorDialog(getString(R.string.default_title_text),
						getString(R.string.network_error_hint));
				return false;
			}
			
			if (resultCode.equals("0")) {
				navigateToSetNewPassword();
			} else if (resultCode.equals("-2")) {
				showErrorDialog(getString(R.string.default_title_text),
						DeviceInfo.getErrorMessage(resultCode));
			} else if (resultCode.equals("7116") || resultCode.equals("7117")) {
				String desc = getSecurityQuestionDesc(rspData);
				if (desc == null || desc.equals("")) {
					desc = getString(R.string.wrong_security_answer);
				}
				showErrorDialog(getString(R.string.default_title_text), desc);
			} else {
				showErrorDialog(getString(R.string.default_title_text), 
						DeviceInfo.getErrorMessage(resultCode));
			}
	    } catch (Resources.NotFoundException exp) {
	        exp.printStackTrace();
	    	result = false;
	    } finally {
	    	// finally runs on every path, including the early returns, so rspData is released here
	    	// whatever the result.
	    	if (rspData != null) {
	    		rspData.release();
	    	}
	    }
	    return result;
    }
    
    private void navigateToSetNewPassword() {
    	Intent intent = new Intent(this, SetNewPassword2UserName.class);
    	intent.putExtra("UserNameUTF8", userName);
        intent.putExtra("answer", answer);
        startActivity(intent);
    }
    
    /**
     * get security question's answer's error description
     * 
     * @param rspData
     *          response data
     * @return
     *          get security question's answer's error description
     */
	private String getSecurityQuestionDesc(ResponseData rspData) {
		String questionDesc = "";

		if (rspData != null) {
			ArrayList<Object> desc = rspData
					.findNodes("Response.ValidateMySecurityQuestionRsp.desc");
			if (desc != null) {
				// Only the first desc node is used. When findNodes returns null the method returns
				// the empty string, which the caller replaces with the default message.
				XmlNode node = (XmlNode) desc.get(0);
				if (node != null) {
					questionDesc = node.getValue();
				}
			}
		}

		return questionDesc;
	}
    
    @Override
    protected void cancelRequest()
    {
        if (presenter != null)
        {
            presenter.cancel();
            presenter = null;
        }
    }
    
    public static void showErrorDialog(String title, String errorCode)
    {
        // Needs the static instance as context, so it works only while an activity is alive.
        final ReaderDialog dialog = new ReaderDialog(instance, 0, 0);

        dialog.setTitleText(title);
        dialog.setContentText(errorCode);
        dialog.setLineSpacing(0, 1.25f);
        int padding = (int) instance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setContentPadding(padding, padding, padding, padding);

        dialog.setPositiveButton(R.string.button_confirm, new DialogDismissListener(dialog));
        dialog.show();
    }
}
