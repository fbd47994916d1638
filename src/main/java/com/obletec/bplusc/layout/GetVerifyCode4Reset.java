/*
 * Second step of a password reset. The activity takes a phone number and a new password from its
 * intent and asks the server for an SMS verification code as soon as it is created. It submits the
 * reset once a six-character code is typed or read from an incoming SMS. Both server calls go
 * through presenters that report to one Handler, which dispatches on msg.what (33 for the code
 * request, 120 for the reset) and uses msg.arg1 as the result code. Once a code request is
 * answered, a 30-second timer keeps the resend button disabled and shows the seconds left on it. A
 * static instance field holds the live activity and is the context for the static error dialog, so
 * only one instance is kept and dialogs work only while it is set.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMAccountActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ResetPasswordPresenter;
import com.obletec.bplusc.presenter.SmsVerifyCodePresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.NewEditTextWithDel;
import com.solraren.client.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity for verify code before reset password
 *
 */
public class GetVerifyCode4Reset extends CMAccountActivity {

    // for logging
    private final String tag = "GetVerifyCode4Reset";

    /**
     * Most recently created activity. It is set by initActivityInstance and cleared in onDestroy
     * only when it still points to this object. requestVerifyCode, submitPasswordReset and
     * showErrorDialog read it, so it must be non-null whenever they run.
     */
    static GetVerifyCode4Reset instance = null;
    // activity views
    private TextView phoneNumberView = null;
    NewEditTextWithDel verifyCodeEditText = null;
    private Button regetCodeButton = null;
    private Button submitButton = null;
    /**
     * Timer behind the resend countdown; it is replaced on each new countdown so that at most one
     * runs at a time.
     */
    private CountDownTimer verifyCodeTimer;

    /**
     * Presenter of the request in flight, either the code request or the reset; cancelRequest and
     * onDestroy cancel it and drop it.
     */
    AbsPresenter presenter = null;

    // input user info
    private String phoneNumber = null;
    /**
     * New password from the intent. It is encrypted only when the reset is submitted, and the
     * plain value is handed to onPasswordReset on success.
     */
    private String password = null;
    /**
     * Trimmed code saved by checkVerifyCodeInput and read by submitPasswordReset, so the check
     * must run before each submit.
     */
    private String verifyCode = null;
    /**
     * True from sending a code request until its result is handled; cancelRequest uses it to tell
     * an interrupted code request from an interrupted reset.
     */
    private boolean codeRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(tag, "onCreate");
        // Window features have to be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_code_for_reset);

		initActivityInstance();
		initViews();
		
		// Both extras are read after initViews, so phoneNumberView already exists; a missing or
		// empty phone number leaves the view's layout text in place.
		phoneNumber = getIntent().getStringExtra("PhoneNumber");
		password = getIntent().getStringExtra("Password");
		Logger.info(tag, "received strPhoneNumber = " + phoneNumber);
		if (phoneNumber != null && !phoneNumber.equals("")) {
			String textStr = (phoneNumber == null) ? "" : "" + phoneNumber;
			phoneNumberView.setText(textStr);
		}
        // The first code is requested at once. The resend button stays disabled and is re-enabled
        // only when the countdown started by the result finishes.
        requestVerifyCode();
    }

    @Override
    protected void onResume()
    {
    	Logger.debug(tag, "onResume");
    	super.onResume();
    }

    /**
     * init activity instance after activity created
     */
    private void initActivityInstance() {
        // Finishes any earlier instance, so only one verification screen exists and the static
        // field points at the visible one.
        if (instance != null && instance != this)
        {
            instance.finish();
            instance = null;
        }
        
        instance = this;
    }

    @Override
    public void onDestroy()
    {
    	Logger.debug(tag, "onDestroy");
    	// Clears the static reference only if no newer instance has already replaced it.
    	if (instance == this) {
    		instance = null;
    	}
    	verifyCodeEditText = null;
        submitButton = null;
        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }
        // The receiver may still be registered if a code was sent but no SMS matched;
        // unregisterSmsReceiver also copes with one that was never registered.
        unregisterSmsReceiver();
        handler = null;
        super.onDestroy();
    }
    
    private void initViews()
    {
    	phoneNumberView = (TextView) findViewById(R.id.verify_number);
        verifyCodeEditText = (NewEditTextWithDel) findViewById(R.id.verify_code_edittext);
        verifyCodeEditText.setDrawables(null, null, null, null);
        regetCodeButton = (Button) findViewById(R.id.reget_code_button);
        // Disabled until the first countdown ends; see setGetCodeEnabled.
        regetCodeButton.setEnabled(false);
        regetCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                requestVerifyCode();
            }
        });
        
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The input check also stores the code in verifyCode, which submitPasswordReset
                // sends.
                if (checkVerifyCodeInput())
                {
                    submitPasswordReset();
                }
            }
        });
    }

    /**
     * Request verify code for resetting password
     */
    final void requestVerifyCode() {
    	// When offline, only an error dialog is shown: no presenter is created and codeRequested
    	// keeps its value.
    	if(!NetworkState.getInstance().isNetworkAvailable())
        {
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
        } else {
	    	Bundle presenterParams = new Bundle();
	        presenterParams.putString("", phoneNumber);
	        // This request sends verifyCodeType 8, while submitPasswordReset sends type 0 together
	        // with the code itself.
	        presenterParams.putString("verifyCodeType", "8");
	        HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("x-obletec-msisdn", phoneNumber);
	        // The phone number also travels as an x-obletec-msisdn header, in a serializable map
	        // stored under the "hesders" key.
	        presenterParams.putSerializable("hesders", headers);
	        Logger.info("CMActivity", "" + phoneNumber + ", verifyCodeType: 8, x-obletec-msisdn: " + phoneNumber);
	        presenter = new SmsVerifyCodePresenter(instance, handler);
	        presenter.sendRequest(presenterParams);
	        showProgressDialog();
	        // Set only after the request is sent, so cancelRequest can recover from a cancelled
	        // code request.
	        codeRequested = true;
        }
    }
    
    /**
     * Receives both presenters' results on the thread that built the activity. The progress dialog
     * is closed before the result is inspected. arg1 is turned into a string, so
     * handleVerifyCodeResponse never gets a null code from here.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	super.handleMessage(msg);
            dismissProgressDialog();
            handleVerifyCodeResponse(String.valueOf(msg.arg1), msg.what);
        }
    };

    /**
     * Handle server response
     * 
     * @param resultCode
     *          result code
     * @param what
     *          message type
     * @return
     *          handle result
     */
    public boolean handleVerifyCodeResponse(String resultCode, int what){
    	boolean result = true;
        
    	// A what of 0 is ignored and counts as success. For either request type, null, -1, -2 and
    	// 7071 count as network failures and return false; any other code goes to the handler
    	// chosen by what. For example, what 33 with arg1 0 reaches handleVerifyCodeResult("0"),
    	// which starts listening for the SMS. Unknown what values are dropped but still return
    	// true.
    	if (what != 0) {
            if (resultCode != null 
                    && !resultCode.equals("-1")
                    && !resultCode.equalsIgnoreCase("-2")
                    && !resultCode.equalsIgnoreCase("7071"))
            {
                switch (what) {
                    case 33:
                        handleVerifyCodeResult(resultCode);
                        break;
                    case 120:
                        handlePasswordResetResponse(resultCode);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // network exceptions 
                result = false;
                showErrorDialog(getString(R.string.offline_dialog_title),
                        getString(R.string.network_error_hint));
            }
        }

        return result;
    }
    
    /**
     * get verify code result
     * @param strCode
     */
    private void handleVerifyCodeResult(String strCode)
    {
        // Every result, success or error, starts the 30-second resend countdown, so a failed
        // request can be retried only after it ends.
        setGetCodeEnabled(true);
        if (strCode.equalsIgnoreCase("0"))
        {
            // Only a successful request starts listening for the SMS that carries the code.
            registerSmsReceiver();
        }
        else if (strCode.equalsIgnoreCase("2010"))
        {
            showErrorDialog(getString(R.string.title_wrong_phonenumber),
                    getString(R.string.invalid_phonenumber));
        }
        else if (strCode.equalsIgnoreCase("7188"))
        {
            showErrorDialog(getString(R.string.request_error_title),
                    getString(R.string.get_verify_code_failed));
        }
        else if (strCode.equalsIgnoreCase("7124"))
        {
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.getverifycode_limit));
        } 
        else
        {
            // Codes not listed above take their text from DeviceInfo.getErrorMessage.
            showErrorDialog(getString(R.string.request_error_title),
                    DeviceInfo.getErrorMessage(strCode));
        }

        // The input is reset for every result, so a code typed before the answer arrived is
        // discarded.
        verifyCodeEditText.setText("");
        verifyCodeEditText.requestFocus();
        codeRequested = false;
    }

    /**
     * Set verify code button count down time
     * @param time
     *          count down
     */
    private void showCountDown(int time)
    {
        // The resource is a format string that takes the seconds as an integer. The colour span
        // starts at offset 3 and covers one digit below 10 and two otherwise: time 9 colours [3,4)
        // and time 29 colours [3,5). This relies on the formatted text placing the number at
        // offset 3.
        String countDown = String.format(getString(R.string.get_verifiy_code_count_down), time);
        SpannableString textStr = new SpannableString(countDown);
        ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.register_warning_color));
        if (time < 10)
        {
            textStr.setSpan(color, 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            textStr.setSpan(color, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        regetCodeButton.setText(textStr);
    }
    
    private void startCountDownTimer(){
    	// Cancelling the old timer first stops two timers from writing to the button at once.
    	if (verifyCodeTimer != null) {
    		verifyCodeTimer.cancel();
    		verifyCodeTimer = null;
    	}
    	
    	// 30 seconds in total, one tick per second; onFinish re-enables the button through
    	// setGetCodeEnabled(false).
    	verifyCodeTimer = new CountDownTimer(30000, 1000) {
			
    		@Override
			public void onTick(long millisUntilFinished) {
				// The cast applies before the division, so 29400 ms becomes 29; the value fits in
				// an int because the timer never exceeds 30000 ms.
				showCountDown((int) millisUntilFinished / 1000);
            }
			
            @Override
            public void onFinish() {
            	setGetCodeEnabled(false);
            }
		}.start();
		
		Logger.info("CMActivity", "verifyCodeTimer = " + verifyCodeTimer.toString());
    }

    /**
     * Enable/disable the get verify code button
     * @param enabled 
     *          true starts the count down and disables the button
     */
    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            regetCodeButton.setEnabled(false);
            // Showing 30 before the timer starts puts the full count on the button at once instead
            // of waiting for the first tick.
            showCountDown(30);
            startCountDownTimer();
        } else {
            regetCodeButton.setEnabled(true);
            regetCodeButton.setText(getString(R.string.get_verifiy_code_button));
        }
    }

    /**
     * handle reset password response
     * 
     * @param resultCode
     *          result code
     * @return
     *          false on network errors, true otherwise
     */
    private boolean handlePasswordResetResponse(String resultCode) {
    	boolean result = true;
        
        if (resultCode == null 
                || resultCode.equals("-1")
                || resultCode.equalsIgnoreCase("-2")
                || resultCode.equalsIgnoreCase("7071"))
        {
            result = false;
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));

            return result;
        }

        // On success a long toast is shown and the plain new password is passed to
        // onPasswordReset.
        if (resultCode.equals("0")){
            Toast toast = Toast.makeText(this, getString(R.string.toast_password_modify_success),
                    Toast.LENGTH_LONG);
            toast.show();
            
            onPasswordReset(password);
        } else if (resultCode.equals("7118")) {
            showErrorDialog(getString(R.string.title_wrong_password),
                    getString(R.string.password_length_invalid));
        } else if (resultCode.equalsIgnoreCase("7110")) {
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.register_wrong_code));
        } else if (resultCode.equals("7091")) {
            // Code 7091 also clears and refocuses the input so a new code can be typed; 7118 and
            // 7110 leave the entered text in place.
            showErrorDialog(getString(R.string.titile_wrong_code),
                    DeviceInfo.getErrorMessage(resultCode));
            verifyCodeEditText.setText("");
            verifyCodeEditText.requestFocus();
        } else if (!resultCode.equals("4008") && !resultCode.equals("4015") && !resultCode.equals("4016")) {
            showErrorDialog(getString(R.string.default_title_text),
                    DeviceInfo.getErrorMessage(resultCode));
        }

        return result;
    } 
    
    final boolean checkVerifyCodeInput()
    {
        // Returns true only for a trimmed code of exactly six characters: " 123456 " passes as
        // "123456", while "12345" gets the wrong-code dialog. The trimmed value is stored in
        // verifyCode even when the check fails.
        boolean result = false;

        verifyCode = verifyCodeEditText.getText().toString().trim();
        if (verifyCode == null || verifyCode.equals(""))
        {
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.verify_code_empty));
        } else if (verifyCode.length() != 6) {
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.register_wrong_code));
        } else {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Decodes every PDU of an SMS broadcast and searches each message body with
     * VerificationCode.MATCHES_PATTERN. Each match is matched again on its own text, and any
     * six-character result is put into the input. If it passes checkVerifyCodeInput, the input is
     * locked, the reset is submitted and the receiver unregisters itself; otherwise the text is
     * selected so it can be corrected.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            // A broadcast without extras, or with another action, is ignored.
            if (null == bundle)
            {
                return;
            }
            String action = intent.getAction();

            if ("android.provider.Telephony.SMS_RECEIVED".equals(action))
            {
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                byte[][] pdu = new byte[pdus.length][];
                
                for (int i = 0; i < pdus.length; i += 1)
                {
                    // The raw PDUs arrive as an Object array of byte arrays and are copied into a
                    // typed array before decoding.
                    pdu[i] = (byte[]) pdus[i];
                }
                if (context != null) {
                    for (int count = 0; count < pdu.length; count++) {
                        msgs[count] = SmsMessage.createFromPdu(pdu[count]);
                        String msgBody = msgs[count].getMessageBody();
                        
                        if (msgBody != null)
                        {
                            Pattern pattern = Pattern.compile(VerificationCode.MATCHES_PATTERN);
                            Matcher matcher = pattern.matcher(msgBody);
                            while (matcher.find())
                            {
                                String matchUrl = msgBody.substring(matcher.start(), matcher.end());
                                Matcher temp = pattern.matcher(matchUrl);
                                while (temp.find())
                                {
                                    matchUrl = matchUrl.substring(temp.start(), temp.end()).trim();

                                    // Only six-character matches are used; checkVerifyCodeInput
                                    // repeats the length test after trimming.
                                    if (matchUrl != null
                                            && matchUrl.trim().length() == 6)
                                    {
                                        verifyCodeEditText.setText(matchUrl);
                                        if(checkVerifyCodeInput())
                                        {
                                            verifyCodeEditText.setEnabled(false);
                                            submitPasswordReset();
                                            unregisterSmsReceiver();
                                        }
                                        else
                                        {
                                            verifyCodeEditText.selectAll();
                                            verifyCodeEditText.requestFocus();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    
    public void registerSmsReceiver()
    {
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        
        // Priority 1000 ranks this receiver high among ordered-broadcast receivers for the SMS
        // action. It stays registered until a code is accepted or the activity is destroyed.
        intentFilter.setPriority(1000);
        registerReceiver(smsReceiver, intentFilter);
    }
    
    /***
     * unregister sms receiver
     */
    private void unregisterSmsReceiver()
    {
        try
        {
            // Android throws IllegalArgumentException when the receiver is not registered.
            // Catching it lets onDestroy and the SMS path call this in any state, including a
            // second time.
            unregisterReceiver(smsReceiver);
        }
        catch (IllegalArgumentException e)
        {
        	Logger.debug("CMActivity", e.toString());
        }
    }

    /**
     * submit reset password request to server
     */
    final void submitPasswordReset(){
    	if(!NetworkState.getInstance().isNetworkAvailable())
        {
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
        } else {
	    	// Only the encrypted password is sent; the plain value stays in password for
	    	// onPasswordReset.
	    	String encryptedPassword = LoginModel.getInstance(this).encryptPassword(password);
	        Bundle presenterParams = new Bundle();
	        presenterParams.putString("password",
	                encryptedPassword);
	        presenterParams.putString("verifyCode",
	                verifyCode);
	        presenterParams.putString("verifyCodeType", 
	                "0");
	        // The session id comes from a static getter on the code-request presenter, not from
	        // this activity.
	        presenterParams.putString("sessionId", 
	                SmsVerifyCodePresenter.getSessionId());
	        
	        HashMap<String, String> headers = new HashMap<String, String>();
	        headers.put("x-obletec-msisdn", phoneNumber);
	        
	        presenterParams.putSerializable("hesders", headers);
	        // the verify code itself is not written to the log
	        Logger.info("CMActivity", "" + phoneNumber
	                + ", verifyCodeType: ******");
	        // Results come back through the same handler, and handleVerifyCodeResponse routes what
	        // 120 to handlePasswordResetResponse.
	        presenter = new ResetPasswordPresenter(instance, handler);
	        presenter.sendRequest(presenterParams);
	        showProgressDialog();
        }
    }

    @Override
    protected void cancelRequest()
    {
        // If a code request was still pending, the SMS listener and the countdown are started
        // anyway, as if the server had answered. The user can then still receive a code by SMS and
        // resend after 30 seconds.
        if (presenter != null)
        {
            presenter.cancel();
            presenter = null;
        }
        
        if(codeRequested)
        {
            registerSmsReceiver();
            setGetCodeEnabled(true);
            codeRequested = false;
        }
    }

    public static void showErrorDialog(String title, String errorCode)
    {
        // Uses the static instance as the dialog context, so it must only be called while an
        // instance is alive.
        ReaderDialog dialog = new ReaderDialog(instance, 0, 0);

        dialog.setTitleText(title);
        dialog.setContentText(errorCode);
        dialog.setLineSpacing(0, 1.25f);
        int padding = (int) instance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setContentPadding(padding, padding, padding, padding);

        // The confirm button only closes the dialog.
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
