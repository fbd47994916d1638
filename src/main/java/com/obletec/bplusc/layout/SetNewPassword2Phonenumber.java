/*
 * Shows the phone number from the PhoneNumber extra, takes a new password and forwards both to
 * GetVerifyCode4Reset. The button is wired to PhonenumberNextClickListener. validatePassword
 * stores the trimmed password once it has at least six characters, and goToVerifyCode sends that
 * stored value. The static activityInstance keeps a single live instance, because a new one
 * finishes the previous one, and it also backs the static showMessageDialog.
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMAccountActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.EditText4Password;
import com.solraren.client.R;

public class SetNewPassword2Phonenumber extends CMAccountActivity
{
    private final String TAG = "SetNewPassword";
    
    private static SetNewPassword2Phonenumber activityInstance = null;
    
    private TextView phoneNumberView = null;
    
    private EditText4Password passwordInput = null;
    
    private Button getVerifyCodeButton = null;
    
    private AbsPresenter presenter = null;
    
    private String phoneNumber = null;
    
    private String password = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {     
        Logger.debug(TAG, "onCreate");
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.set_new_password);
        
        // Runs before initView so the static reference already names this activity when its views
        // are set up.
        finishPreviousInstance();
        initView();
        
        // fetch information from intent. 
        phoneNumber = getIntent().getStringExtra("PhoneNumber");
        Logger.info(TAG, "received strPhoneNumber = " + phoneNumber);
        
        // The number view is filled only for a non-empty extra; initView has already bound
        // phoneNumberView.
        if (null != phoneNumber && !phoneNumber.equals("")) {
            phoneNumberView.setText(phoneNumber);
        }
    }
    
    private void finishPreviousInstance()
    {
        // An older, still-referenced instance is finished when a new one is created, so only one
        // of these screens stays open.
        if (activityInstance != null && activityInstance != this) {
            activityInstance.finish();
            activityInstance = null;
        }
        activityInstance = this;
    }

    @Override
    protected void onResume()
    {   
        Logger.debug(TAG, "onResume");
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        Logger.debug(TAG, "onDestroy");       
        // The static reference is cleared only if it still points here, because a newer instance
        // that finished this one has already replaced it and must keep it.
        if (activityInstance == this) {
            activityInstance = null;
        }
        
        phoneNumberView = null;
        
        passwordInput = null;
        
        getVerifyCodeButton = null;
        
        if(null != presenter){
            presenter.release();
            presenter = null;
        }
        
        super.onDestroy();
    }  
    
    private void initView() {
        phoneNumberView = 
            (TextView)findViewById(R.id.reset_phonenumber);
        
        passwordInput = 
            (EditText4Password)findViewById(R.id.reset_password);
        passwordInput.setDrawables(null, null,
                getResources().getDrawable(R.drawable.icon_password_hide), null, true);
        
        getVerifyCodeButton =
            (Button)findViewById(R.id.get_verify_code_button); 
        getVerifyCodeButton.setOnClickListener(new PhonenumberNextClickListener(this));
    }
    
    final void goToVerifyCode() {
        hideInputMethod(); // Hide input method
        
        // When offline, a dialog is shown and no screen opens; otherwise password is the value
        // from the last successful validatePassword, or null if none succeeded.
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            showMessageDialog(getString(R.string.offline_dialog_title), getString(R.string.network_error_hint));
        } else {
            Intent intent = new Intent(activityInstance, GetVerifyCode4Reset.class);
            intent.putExtra("PhoneNumber", phoneNumber);
            intent.putExtra("Password", password);
            startActivity(intent);
        }
    }
    
    final boolean validatePassword() {
        String password = passwordInput.getText().toString().trim();
        // A password that is empty or shorter than six after trimming shows a dialog, refocuses
        // the field and returns false without overwriting the stored password; for example, "
        // 12345 " trims to 12345 and fails.
        if (StringUtil.isEmpty(password)) {
            showMessageDialog(getString(R.string.default_title_text), getString(R.string.toast_input_new_password));
            passwordInput.requestFocus();
        } else if (password.length() < 6){
            showMessageDialog(getString(R.string.default_title_text), getString(R.string.wlan_error_message_password_length_less_than_six));
            passwordInput.requestFocus();
        } else {
            this.password = password;
            return true;
        }  
        return false;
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
    
    public static void showMessageDialog(String title, String content){
        // Relies on activityInstance, which holds the newest instance from its onCreate until that
        // instance is destroyed.
        ReaderDialog confirmDialog = new ReaderDialog(activityInstance, 0, 0);
        confirmDialog.setDialogTitle(title);
        confirmDialog.setDialogMessage(content);
        confirmDialog.setMessageLineSpacing(0.0f, 1.25f);
        int padding = (int)activityInstance.getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        confirmDialog.setMessagePadding(padding, padding, padding, padding);
        confirmDialog.setPositiveButton(R.string.button_confirm, new DialogCloseListener(confirmDialog));
        confirmDialog.show();
    }
}
