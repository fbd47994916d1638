/*
 * Runs a WeChat payment and returns its outcome to the activity that started it. onCreate copies
 * the payment parameters from the launching intent. If WeChat is missing or too old, it sets
 * RESULT_CANCELED and shows a dialog; otherwise it sends a PayReq built from those parameters.
 * onResp turns the pay response into RESULT_OK with result_url, and the onPause/onResume pair
 * finishes the screen when the user comes back without a callback.
 */
package com.solraren.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Logger;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solraren.client.R;

/**
 * wx pay call back handler
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
	// wx app id
    private String APP_ID = null;
    /**
     * These are set from the launching intent in onCreate and copied unchanged into the PayReq.
     */
    private String nonceStr = null;
    private String partnerId = null;
    private String prepayId = null;
    private String timestamp = null;
    private String sign = null;
    /**
     * Returned to the caller as the result_url extra for every pay response.
     */
    private String resultUrl = null;
    
    private IWXAPI api;

    
    ReaderDialog alertDialog;
    private View dialogView;
    
    /**
     * Becomes true once the activity has paused, for example when WeChat comes to the front after
     * sendPayRequest. The next onResume then finishes the activity.
     */
    private boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("wxpay", "onCreate");
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        final Intent intent = getIntent();
        APP_ID = intent.getStringExtra("appid");
        nonceStr = intent.getStringExtra("noncestr");
        partnerId = intent.getStringExtra("partnerid");
        prepayId = intent.getStringExtra("prepayid");
        timestamp = intent.getStringExtra("timestamp");
        sign = intent.getStringExtra("sign");
        resultUrl = intent.getStringExtra("result_url");
        
        // Unlike the share activity, this passes no signature-check flag.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        
        dialogView = LayoutInflater.from(this).inflate(R.layout.wxpay_wxnotify_dialog, null);
        alertDialog = new ReaderDialog(this, 0, 0);
        
        // In both failure branches the activity stays open with the dialog until its button is
        // handled.
        if(!api.isWXAppInstalled()) {
            setResult(RESULT_CANCELED);
            ((TextView)dialogView.findViewById(R.id.wxpay_alertdialog_content)).setText(R.string.wx_is_not_installed_forpay);
            alertDialog.setView(dialogView)
                .setPositiveButton("", new WxPayDismissListener(this));
            alertDialog.show();
        } else if(!api.isWXAppSupportAPI()) {
            setResult(RESULT_CANCELED);
            ((TextView)dialogView.findViewById(R.id.wxpay_alertdialog_content)).setText(R.string.wxpay_alert_version_content);
            alertDialog.setView(dialogView)
                .setPositiveButton("", new WxPayCloseListener(this));
            alertDialog.show();
        } else {
            api.registerApp(APP_ID);
            api.handleIntent(getIntent(), this);
            sendPayRequest();
            // Reset after sending, so only a pause that follows the send ends the activity in
            // onResume.
            isPaused = false;
        }
	}
	
	/**
	 * 向微信服务发送支付请求
	 */
	private void sendPayRequest() {
		Logger.debug("wxpay", "sendPayReq");
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		// A fixed package value carried by every pay request.
		req.packageValue = "Sign=WXPay";
		req.sign = sign;

		Logger.debug("wxpay", "----sendPayReq()appid------" + APP_ID);
		Logger.debug("wxpay", "----sendPayReq()noncestr------" + nonceStr);
		Logger.debug("wxpay", "----sendPayReq()partnerid------" + partnerId);
		Logger.debug("wxpay", "----sendPayReq()prepayid------" + prepayId);
		Logger.debug("wxpay", "----sendPayReq()timestamp------" + timestamp);
		Logger.debug("wxpay", "----sendPayReq()packageValue------" + req.packageValue);
		Logger.debug("wxpay", "----sendPayReq()sign------" + sign);
		
		// The return value is ignored; the outcome arrives through onResp.
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq resp) {
		Logger.debug("wxpay", "onReq(BaseReq resp)");
	}

	@Override
	public void onResp(BaseResp resp1) {
		Logger.debug("wxpay", "onResp(BaseResp resp1, errCode = " + resp1.errCode);
		// 在这个Activity中接收用微信来支付的返回结果
		if (resp1.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int resultCode = resp1.errCode;
			Intent intent = new Intent();
			String s = resultUrl;

			// Every case adds result_url; only -2 also adds iscancle "2". s + "" turns a null
			// resultUrl into the text "null".
			switch (resultCode) {
			case 0: {
				// 成功
				intent.putExtra("result_url", s + "");
				break;
			}
			case -1: {
				// 错误
				intent.putExtra("result_url", s + "");
				break;
			}
			case -2: {
				// 用户点击取消并返回
				intent.putExtra("result_url", s + "");
				intent.putExtra("iscancle", "2");
				break;
			}
			default: {
				intent.putExtra("result_url", s + "");
				break;
			}
			}
			// RESULT_OK is returned for every pay response, errors included; the caller has to
			// read the extras to tell the outcomes apart.
			setResult(RESULT_OK, intent);
		}

		finish();
		Logger.debug("wxpay", "WXPayEntryActivity....finish...end");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug("wxpay", "onNewIntent");
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	protected void onResume() {
		Logger.debug("wxpay", "onResume...isPaused..." + isPaused);
		// Coming back after a pause without a callback closes the screen.
		if(isPaused) {
			finish();
			Logger.debug("wxpay", "finish WXPayEntryActivity in method onResume...");
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Logger.debug("wxpay", "onPause...isPaused..." + isPaused);
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Logger.debug("wxpay", "onDestroy");
		super.onDestroy();		
	}
}
