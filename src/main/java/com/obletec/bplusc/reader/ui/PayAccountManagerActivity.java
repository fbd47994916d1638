/*
 * Shows the account-binding screen for the phone number used for payment, plus rows for the user's
 * own phone and a bank card. onCreate reads the login type first; if the main shelf activity is
 * missing, it clears the activity stack and relaunches the shelf instead of building the views.
 * initViews scales a shared arrow icon, shows or hides rows by login type and login state, and
 * labels the payment row from values stored in AppConfig and LoginPreferences. Tapping the payment
 * row opens BindAccountActivity for a result, and onActivityResult stores a returned number back
 * into AppConfig.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.reader.BindAccountActivity;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadHelper;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.web.CommonWebPage;
import com.solraren.client.R;

public class PayAccountManagerActivity extends SupportActivity {
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout bindMyPhoneLayout;
    private RelativeLayout bankCardLayout;
    private TextView bindMyPhoneText;
    private Drawable arrowDrawable;
    TextView bindPhoneText;
    TextView bindPhoneStatus;
    private TextView bankCardText;
    private TextView bankCardStatus;
    private String paymentNumber;
    Context context;
    /**
     * True when a payment number is known, either from stored settings in initViews or from a bind
     * result in onActivityResult.
     */
    boolean isBound = false;
    private boolean unusedFlag=false;//未使用
    /**
     * Request code passed to startActivityForResult for the payment-phone row; onActivityResult
     * checks the result code (0x05), not this value.
     */
    private final int flagValue = 0x04;
    private String bindUrl;
    /**
     * Cleared when the bank-card web page opens; onResume only logs it.
     */
    private boolean isFirstStart=true;
    private RecentlyReadHelper recentlyReadHelper;
    
    //登录类型
    private int bindState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        
        
        context = this;
        // Must run before initViews, because updateBindLayoutVisibility and isSpecialBindState
        // read bindState.
        loadBindState();
        // Without the main shelf, no layout is set and every view field stays null, which is why
        // onDestroy null-checks each one.
        if (LocalMainActivity.getInstance() == null) {      
            //没有LocalMainActivity时重新启动主界面
            CMActivity.popAllActivity();
            Intent intent = new Intent(getApplicationContext(), LocalMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);            
        } else {
            setContentView(R.layout.pay_account_manager_activity);
            initViews();
        }
    }
    
    private void loadBindState() {
        bindState = LoginPreferences.getLoginType();
    }
    
    /**
     * 初始化layouts
     */
    private void initViews() {
        // Prefers the themed drawable from ColorUtil and falls back to the plain resource when
        // that returns null.
        arrowDrawable = ColorUtil.getDrawable(R.drawable.setting_plugin_arrow);
        if(arrowDrawable == null){
            arrowDrawable = getResources().getDrawable(R.drawable.setting_plugin_arrow);
        }
        //按屏幕宽度缩放箭头图标
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int pxTemp = dm.widthPixels;
        // Icon size by screen width: up to 320 px gives half size, 321–719 two-thirds, 720–800 the
        // intrinsic size, above 800 one and a half. For example, a 30 px icon on a 480 px screen
        // gets 30*2/3 = 20 px.
        if (pxTemp <= 320) { 
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth()/2, arrowDrawable.getIntrinsicHeight()/2); 
        } else if(pxTemp < 720) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth()*2/3, arrowDrawable.getIntrinsicHeight()*2/3);
        } else if(pxTemp > 800) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth()*3/2, arrowDrawable.getIntrinsicHeight()*3/2);
        } else {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        }
        
        //绑定手机号
        bindPhoneLayout = (RelativeLayout)findViewById(R.id.bind_phone_layout);
        bindPhoneLayout.setOnClickListener(bindPhoneClickListener);
        bindPhoneText = (TextView)findViewById(R.id.bind_phone_txt);

        bindPhoneStatus = (TextView)findViewById(R.id.bind_phone_status);
        // setCompoundDrawables uses the drawable's current bounds, so the setBounds call above is
        // needed for the arrow to appear. The same drawable instance is shared by all three rows.
        bindPhoneText.setCompoundDrawables(null, null, arrowDrawable, null);
        bindPhoneText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
                
        //绑定我的手机
        bindMyPhoneLayout = (RelativeLayout)findViewById(R.id.bind_myphone_layout);
        bindMyPhoneText = (TextView)findViewById(R.id.bind_myphone_txt);
        bindMyPhoneText.setCompoundDrawables(null, null, arrowDrawable, null);
        bindMyPhoneText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        
        //绑定银行卡
        bankCardLayout = (RelativeLayout)findViewById(R.id.bind_bank_card_layout);
        // The bank-card row is hidden even though a click listener is still attached.
        bankCardLayout.setVisibility(View.GONE);
        bankCardLayout.setOnClickListener(bankCardClickListener);
        bankCardText =  (TextView)findViewById(R.id.bind_bank_card_txt);
        bankCardStatus = (TextView)findViewById(R.id.bind_bank_card_status);
        bankCardText.setCompoundDrawables(null, null, arrowDrawable, null);
        bankCardText.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        
        // Called only after bindPhoneLayout is found; the method itself returns early while that
        // field is null.
        updateBindLayoutVisibility();
        
        Logger.debug("mk.d", "[UserInfoManagement] initView() LocalMainActivity.instance111() = " + LocalMainActivity.getInstance());

        boolean phoneEmpty = isPhoneEmptyState();
        boolean specialBind = isSpecialBindState();
        // The my-phone row stays clickable when the user is logged out, has login type 3, or has
        // account name "0"; otherwise it is hidden.
        if (!LoginModel.isUserLoggedIn() || specialBind || phoneEmpty) {
            bindMyPhoneLayout.setOnClickListener(myPhoneClickListener);
        } else {
            bindMyPhoneLayout.setVisibility(View.GONE);
        }
        
        // This local variable hides the paymentNumber field, which only onActivityResult sets.
        String paymentNumber=LoginPreferences.getPayMsisdn();
        Logger.info("Marlow", "have --  >>  "+AppConfig.hasPayBindInfo()+"   bind ---->>> "+AppConfig.isPayPhoneBound());
        // When AppConfig already holds binding info, its bound flag decides. Otherwise the stored
        // number decides: empty means unbound and setPayBindFlag(true); non-empty shows the number
        // and calls setPayBindFlag(false).
        if (AppConfig.hasPayBindInfo()) {
            if (AppConfig.isPayPhoneBound()) {
                isBound = true;
                String existNumber = LoginPreferences.getPayMsisdn();
                bindPhoneText.setText(getResources().getString(R.string.unbind_pay_phone));
                bindPhoneStatus.setText(existNumber);
            } else {
              isBound = false;     
            }
        } else {
            if (paymentNumber == null || "".equals(paymentNumber)) {
                isBound = false;
                AppConfig.setPayBindFlag(true);
            } else {
                isBound = true;
                bindPhoneText.setText(getResources().getString(R.string.unbind_pay_phone));
                bindPhoneStatus.setText(paymentNumber);
                AppConfig.setPayBindFlag(false);
            }
        }
    }
    
    private boolean isPhoneEmptyState() {
        String userName = LoginModel.getAccountName();
        // True only when the account name is exactly "0"; null or empty gives false.
        if (!StringUtil.isEmpty(userName) && "0".equals(userName)) {
            return true;
        }
        return false;
    }
    
    private void updateBindLayoutVisibility() {
        if (bindPhoneLayout == null) {
            return;
        }

        // Only login type 1 hides the row; every other value shows it.
        switch (bindState) {
            case 1:
                bindPhoneLayout.setVisibility(View.GONE);
                break;
                
            default:
                bindPhoneLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    private boolean isSpecialBindState() {
        return bindState == 3;
    }
    
    /**
     * 绑定手机
     */
    private View.OnClickListener bindPhoneClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent phoneIntent = new Intent(PayAccountManagerActivity.this, BindAccountActivity.class);
            startActivityForResult(phoneIntent, flagValue);
        } 
    };
    
    /*
     * 功能：用webview打开绑定页面
     */
    final void openBindWebPage() {
        Logger.info("Marlow", "bankCardJson.bindURL is -->> "+ bindUrl);        
        Intent intent = new Intent(PayAccountManagerActivity.this, CommonWebPage.class);
        intent.putExtra("URL", bindUrl);
        intent.putExtra("isFromMyspace", true);
        intent.putExtra("isFromBindBank", true);
        isFirstStart = false;
        startActivity(intent);        
    }
    
    /*
     * 功能：发送绑定广播并发起跳转
     */
    final void startBindRedirect() {
        // Notifies broadcast receivers with showLoadingHint set, then starts a RecentlyReadHelper
        // request that onDestroy cancels.
        Intent intent = new Intent("PERSONAL_PAGE_BIND_BROADCASTcom.solraren.client");
        intent.putExtra("showLoadingHint", true);
        this.sendBroadcast(intent);
        
        //设置跳转
        recentlyReadHelper = new RecentlyReadHelper(this);
        recentlyReadHelper.startRequest();
    }

    private View.OnClickListener myPhoneClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {    
            Intent phoneIntent = new Intent(PayAccountManagerActivity.this,BindAccountActivity.class);           
            startActivity(phoneIntent);                 
        } 
    };
      
    
    private View.OnClickListener bankCardClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {   
            /** 
             * 这里直接访问手机支付绑定银行卡页面
             */
            openBindWebPage();
        }
        
    };
    /*
     * 功能：显示解绑定对话框
     */
    public void showUnbindDialog() {
        
            View dialogview=LayoutInflater.from(this).inflate(R.layout.bookstore_dialog, null);
            TextView dialogText = (TextView)dialogview.findViewById(R.id.DialogText);
            dialogText.setTextColor(ColorUtil.getColor(R.color.black));
            
            ((TextView)dialogview.findViewById(R.id.TitleText)).setText(R.string.unbind_phone_number_title);
            RelativeLayout checkbox = (RelativeLayout)dialogview.findViewById(R.id.DialogLinearLayout_checkbox);
            dialogText.setText(getResources().getString(R.string.unbind_phone_number));
            checkbox.setVisibility(View.GONE);
            // Both buttons receive the dialog so their listeners can dismiss it.
            ReaderDialog dialog;
            dialog = new ReaderDialog(this, 0, 2);
            dialog.setContent(dialogview).setPositiveButton(R.string.button_confirm, 
                            new PayAccountDismissListener(this, dialog))
                            .setNegativeButton(R.string.button_cancel, 
                            new UnbindCancelListener(this, dialog));
            dialog.show();
    }            
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("Marlow", "onResume()");
        Logger.info("Marlow", "isFirstStart -->" + isFirstStart);
    }
    
    @Override
    protected void onDestroy() {
        // Each view is checked for null because onCreate may skip initViews entirely.
        if(null != bindPhoneLayout){
            bindPhoneLayout.removeAllViews();
            bindPhoneLayout.setBackgroundDrawable(null);
            bindPhoneLayout = null;
        }
        
        if(null != bindMyPhoneLayout){
            bindMyPhoneLayout.removeAllViews();
            bindMyPhoneLayout.setBackgroundDrawable(null);
            bindMyPhoneLayout = null;
        }
        
        if(null != bindPhoneText){
            bindPhoneText = null;
        }
        
        if(null != bindMyPhoneText){
            bindMyPhoneText = null;
        }
        
        if(null != arrowDrawable){
            arrowDrawable = null;
        }
        
        if(null != bindPhoneStatus){
            bindPhoneStatus = null;
        }
        // Stops a request that startBindRedirect may have left pending.
        if (recentlyReadHelper != null) {
            recentlyReadHelper.cancelRequest();
    }        

        if (null != bankCardLayout) {
            bankCardLayout.removeAllViews();
            bankCardLayout.setBackgroundDrawable(null);
            bankCardLayout = null;
        }

        if (null != bankCardText) {
            bankCardText = null;
        }

        if (null != bankCardStatus) {
            bankCardStatus = null;
        }
        super.onDestroy();
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with code 0x05 is taken as a successful bind, whatever the request code. The
		// number in "PAYMENTMUNSTR" is shown, then the number, bound state and bind flag are
		// written to AppConfig and saved.
		if(resultCode == 0x05){
			paymentNumber=data.getStringExtra("PAYMENTMUNSTR");
			bindPhoneText.setText(getResources().getString(R.string.unbind_pay_phone));
			bindPhoneStatus.setText(paymentNumber);
			isBound=true;
		    AppConfig.setPayPhoneNumber(paymentNumber);
		    AppConfig.setPayPhoneBound(isBound);
		    AppConfig.setPayBindFlag(true);
		    AppConfig.save();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
