/*
 * Runs the screen where a tourist user binds a phone number to their account, using an SMS
 * verification code. On start it loads ticket information for the notice area and registers an SMS
 * broadcast receiver. Button taps call sendRequest, which passes a Bundle of parameters to one of
 * four presenters. Each presenter reports back through the shared handler, and handleResponse
 * routes the reply by its message type. A successful account check goes on to send the bind
 * request, so binding always runs as a two-step chain: check first, then bind.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.dragview.SupportActivity;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.presenter.AccountCheckPresenter;
import com.obletec.bplusc.presenter.BindAccountPresenter;
import com.obletec.bplusc.presenter.GetTouristInfoPresenter;
import com.obletec.bplusc.presenter.GetUserTicketInfoPresenter;
import com.obletec.bplusc.presenter.SmsVerifyCodePresenter;
import com.obletec.bplusc.presenter.model.bindAccounReq;
import com.obletec.bplusc.presenter.parser.TouristPwdParser;
import com.obletec.bplusc.presenter.parser.UserTicketInfoParser;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.obletec.bplusc.view.NewEditTextWithDel;
import com.obletec.bplusc.web.JSWebView;
import com.solraren.client.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BindAccountActivity extends SupportActivity implements
		View.OnClickListener {
	private final String logTag = "BindAccountActivity";
	/**
	 * Refers back to this instance. It is set in onCreate and cleared in onDestroy, so it is null
	 * after the activity is destroyed.
	 */
	BindAccountActivity activity;
	private NewEditTextWithDel accountInput;
	NewEditTextWithDel verifyCodeInput;
	private TextView bindNowButton;
	TextView getVerifyCodeButton;
	private LoadingHintViewSmall ticketLoadingView;
	private TextView ticketNoticeView;
	private TextView warnNoticeView;
	/**
	 * Read from the input field on each click. It is then used in requests, in the success toast
	 * and in the result Intent.
	 */
	private String phoneNumber;
	private String verifyCode;

	private Drawable noticeDrawable;

	private SmsVerifyCodePresenter verifyCodePresenter;
	private BindAccountPresenter bindPresenter;
	private AccountCheckPresenter accountCheckPresenter;
	private GetUserTicketInfoPresenter ticketPresenter;

	/**
	 * Rebuilt on every bind request from the stored identity id, the phone number, the account
	 * type and the verify code.
	 */
	private bindAccounReq bindRequest;

	String checkAccountAction = "chkAccountInUse";
	/**
	 * Sent as the isChkBookmark parameter of the account check request.
	 */
	private String bookmarkFlag = "";

	String verifyCodeAction = "getSMSVerifyCode";
	/**
	 * Sent as verifyCodeType with every SMS code request.
	 */
	private String verifyCodeType = "9";

	String bindAccountAction = "bindAccount";
	/**
	 * Sent as the account type of the bind request. The same value "3" is also saved as the
	 * tourist account type after a successful bind.
	 */
	private String accountType = "3";

	String ticketInfoAction = "getUserTicketInfo";

	/**
	 * Starts after a code has been requested successfully. It must be cancelled in onDestroy so it
	 * stops ticking after the activity is gone.
	 */
	private VerifyCodeCountDownTimer countDownTimer;

	protected LoadingDialog loadingDialog = null;
	/**
	 * When true, handleResponse still dismisses the loading dialog but drops every response before
	 * looking at its code.
	 */
	boolean ignoreResponses = false;

	/**
	 * Taken from the starting Intent. After a successful bind it decides whether the JSWebView
	 * refresh flag is cleared.
	 */
	private String continueShareTag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set, which is why this
		// call comes before super.onCreate and initViews.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		activity = this;

		// The presenters must exist before sendRequest runs below, because the ticket info path
		// calls ticketPresenter straight away.
		verifyCodePresenter = new SmsVerifyCodePresenter(activity, handler);
		bindPresenter = new BindAccountPresenter(activity, handler);
		accountCheckPresenter = new AccountCheckPresenter(activity, handler);
		ticketPresenter = new GetUserTicketInfoPresenter(activity, handler);

		continueShareTag = getIntent().getStringExtra("CONTINUE_SHARE_TAG");
		initViews();
		registerSmsReceiver();
		sendRequest(ticketInfoAction);

		Analytics.onEvent(this, "visitor_enterBindPhone");
	}

	private void initViews() {
		setContentView(R.layout.bind_account);

		accountInput = (NewEditTextWithDel) findViewById(R.id.et_bind_account);
		accountInput.setDrawablesWithFlag(null, null, null, null, false);

		verifyCodeInput = (NewEditTextWithDel) findViewById(R.id.et_verify_code);
		verifyCodeInput.setDrawablesWithFlag(null, null, null, null, false);

		getVerifyCodeButton = (TextView) findViewById(R.id.tv_get_verify_code);
		getVerifyCodeButton.setOnClickListener(this);

		bindNowButton = (TextView) findViewById(R.id.tv_bind_now);
		bindNowButton.setOnClickListener(this);

		ticketNoticeView = (TextView) findViewById(R.id.tv_bind_ticket_notice);
		ticketLoadingView = (LoadingHintViewSmall) findViewById(R.id.bind_account_ticket_loading);
		warnNoticeView = (TextView) findViewById(R.id.tv_warn_notice);
		noticeDrawable = getResources().getDrawable(R.drawable.bind_notice);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales the notice icon by screen width, using integer division. With a 60 px intrinsic
		// icon: a 320 px-wide screen gives 30, a 480 px screen gives 40, 720 to 800 px keeps 60,
		// and over 800 px gives 90.
		if (metrics.widthPixels <= 320) {
			noticeDrawable.setBounds(0, 0,
					noticeDrawable.getIntrinsicWidth() / 2,
					noticeDrawable.getIntrinsicHeight() / 2);
		} else if (metrics.widthPixels < 720) {
			noticeDrawable.setBounds(0, 0,
					(noticeDrawable.getIntrinsicWidth() * 2) / 3,
					(noticeDrawable.getIntrinsicHeight() * 2) / 3);
		} else if (metrics.widthPixels > 800) {
			noticeDrawable.setBounds(0, 0,
					(noticeDrawable.getIntrinsicWidth() * 3) / 2,
					(noticeDrawable.getIntrinsicHeight() * 3) / 2);
		} else {
			noticeDrawable.setBounds(0, 0,
					(noticeDrawable.getIntrinsicWidth()),
					(noticeDrawable.getIntrinsicHeight()));
		}
		// This runs after the chain above, so on a 1440 px-wide screen it overrides the 3/2
		// scaling with double size, for example 60 becomes 120.
		if (metrics.widthPixels == 1440) {
			noticeDrawable.setBounds(0, 0,
					noticeDrawable.getIntrinsicWidth() * 2,
					noticeDrawable.getIntrinsicHeight() * 2);
		}
		warnNoticeView.setCompoundDrawables(noticeDrawable, null, null, null);

		setTitleBarText(getString(R.string.bind_account_title));
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity, false);
		}

		// The cancel callback and timeout are set up once here, and sendRequest reuses the same
		// dialog for every request.
		loadingDialog.setCancelCallback(new LoadingDialogListener(this));
		loadingDialog.onTimeout();
	}

	/**
	 * The receiver registered here is unregistered in onDestroy. Both calls must stay paired, or
	 * the receiver leaks or the unregister call fails.
	 */
	public void registerSmsReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");

		intentFilter.setPriority(1000);// 最高优先级

		registerReceiver(smsReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_verify_code:
			Analytics.onEvent(this, "visitor_bindPhone_getVerificationCode");
			// Clears any old code before asking for a new one, so a stale code cannot be submitted
			// with the new request.
			verifyCodeInput.setText("");

			phoneNumber = StringUtil
					.normalize(accountInput.getText().toString().trim());
			if (phoneNumber == null || "".equals(phoneNumber)) {

				Toast.makeText(activity, getString(R.string.no_phonenumber), Toast.LENGTH_LONG)
						.show();

			} else {
				// Only the length is checked here, as at least 11 characters after normalising;
				// the server judges the rest, for example with its own invalid-number reply.
				if (phoneNumber.length() < 11) {
					Toast.makeText(activity,
							getString(R.string.invalid_phonenumber), Toast.LENGTH_LONG)
							.show();
				} else {
					sendRequest(verifyCodeAction);
				}
			}
			break;
		case R.id.tv_bind_now:
			phoneNumber = StringUtil
					.normalize(accountInput.getText().toString().trim());
			verifyCode = StringUtil.normalize(verifyCodeInput.getText().toString()
					.trim());
			// Shows one toast for whichever field is missing: the code only, the phone only, or
			// both. The request goes out only when both fields are filled.
			if (verifyCode == null || "".equals(verifyCode)
					|| phoneNumber == null || "".equals(phoneNumber)) {
				if ((phoneNumber != null && !"".equals(phoneNumber))
						&& (verifyCode == null || "".equals(verifyCode))) {
					Toast.makeText(activity,
							getString(R.string.no_verifycode), Toast.LENGTH_LONG).show();
				} else if ((phoneNumber == null || "".equals(phoneNumber))
						&& (verifyCode != null && !verifyCode
								.equalsIgnoreCase(""))) {
					Toast.makeText(activity,
							getString(R.string.phone_num_empty_notice), Toast.LENGTH_LONG)
							.show();

				} else if ((phoneNumber == null || "".equals(phoneNumber))
						&& (verifyCode == null || "".equals(verifyCode))) {
					Toast.makeText(activity,
							getString(R.string.verifycode_and_phone_num_empty),
							Toast.LENGTH_LONG).show();
				}
			} else {

				if (phoneNumber.length() < 11) {

					Toast.makeText(activity,
							getString(R.string.invalid_phonenumber), Toast.LENGTH_LONG)
							.show();

				} else {
					// Tapping bind first checks the account. The bind request itself is sent only
					// from handleResponse, once the check returns an accepted code.
					sendRequest(checkAccountAction);
				}
			}
			break;
		}
	}

	private BroadcastReceiver smsReceiver = new SmsReceiver(this);

	public Handler handler = new BindAccountHandler(this);

	/**
	 * Checks the network first, and when it is down shows a toast and sends nothing. The ticket
	 * info request shows only the inline loading view. Every other action hides the keyboard,
	 * shows the modal loading dialog and sends a Bundle plus a serialized header map to its
	 * presenter.
	 */
	void sendRequest(String action) {
		if (!NetworkState.getInstance().isNetworkAvailable()) {
			Toast.makeText(activity, getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (action.equalsIgnoreCase(ticketInfoAction)) {
			showLoading();
			if(ticketPresenter != null){
				ticketPresenter.request();
			}
		} else {
			// Any exception thrown while building or sending one of these requests is only logged,
			// and that request is silently not sent.
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}

				Bundle data = new Bundle();
				Map<String, String> hesders = new HashMap<String, String>();
				if (action.equalsIgnoreCase(verifyCodeAction)) {
					data.putString("", phoneNumber);
					data.putString("verifyCodeType", verifyCodeType);

					hesders.put("x-obletec-msisdn", phoneNumber);
					data.putSerializable("hesders", (Serializable) hesders);
					if(verifyCodePresenter != null){
						verifyCodePresenter.request(data);
					}
				} else if (action.equalsIgnoreCase(bindAccountAction)) {
					bindRequest = new bindAccounReq();

					// Binding needs a stored identity id. Without one the user sees an error toast
					// and no bind request is made.
					String identityId = LoginPreferences.getIdentityId();
					if (identityId == null
							|| "".equals(identityId.trim())) {
						Logger.debug(logTag, "sendRequest identityId is empty");
						Toast.makeText(BindAccountActivity.this,
								DeviceInfo.getErrorMessage(""), Toast.LENGTH_LONG).show();
						return;
					}

					bindRequest.setIdentityId(identityId);
					bindRequest.setAccountName(phoneNumber);
					bindRequest.setAccountType(accountType);
					bindRequest.setVerifyCode(verifyCode);
					data.putSerializable("bindAccount",
							(Serializable) bindRequest);

					// The account check and bind requests take their header value from LoginModel,
					// while the SMS code request uses the typed phone number.
					hesders.put("x-obletec-msisdn", LoginModel.getDymPwdKey());
					data.putSerializable("hesders", (Serializable) hesders);
					if(bindPresenter != null){
						bindPresenter.request(data);
					}

				} else if (action.equalsIgnoreCase(checkAccountAction)) {
					data.putString("accountName", phoneNumber);
					data.putString("isChkBookmark", bookmarkFlag);

					hesders.put("x-obletec-msisdn", LoginModel.getDymPwdKey());
					data.putSerializable("hesders", (Serializable) hesders);
					if(accountCheckPresenter != null){
						accountCheckPresenter.request(data);
					}
				}
			} catch (Exception e) {
				Logger.error(logTag, "sendRequest exception:" + e.toString());
			}
		}
	}

	/**
	 * Checking isLoading first avoids restarting an animation that is already running. hideLoading
	 * uses the same guard before stopping it.
	 */
	public void showLoading() {
		ticketLoadingView.setVisibility(View.VISIBLE);
		if (!ticketLoadingView.isLoading()) {
			ticketLoadingView.startLoading();
		}
	}

	public void hideLoading() {
		ticketLoadingView.setVisibility(View.GONE);
		if (ticketLoadingView.isLoading()) {
			ticketLoadingView.stopLoading();
		}
	}

	/**
	 * The result code arrives as an int in arg1 and is compared as a string. The loading dialog is
	 * dismissed before any filtering, so it closes even when a response is ignored. Shared codes
	 * are handled first: -1 and 7071 offer a retry, -2 shows a toast and closes the screen, and
	 * 9009 starts a re-login. Only then is the reply routed by msg.what.
	 */
	public boolean handleResponse(Message msg) {
		String ret = String.valueOf(msg.arg1);
		int messageType = msg.what;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss2();
		}
		if ((messageType == 0) || ignoreResponses) {
			return true;
		}

		if (ret == null) {
			new ErrorDialog(this).show(false);
			finish();
			return false;
		} else if (ret != null
				&& (ret.equalsIgnoreCase("-1") || ret
						.equalsIgnoreCase("7071"))) {
			// Only one retry dialog is shown at a time. The listener gets the message type so it
			// can resend the request that failed.
			if (!ErrorDialog.isShowing(this)) {
				ErrorDialog dialog = new ErrorDialog(this);
				dialog.showWithRetry(true, ret, new RetryRequestListener(this, messageType));
			}
			return true;
		} else if (ret != null && ret.equals("-2")) {
			Toast.makeText(this, DeviceInfo.getErrorMessage(ret), Toast.LENGTH_SHORT)
					.show();
			finish();
			return true;
		} else if (ret != null && "9009".equals(ret)) {
			LoginHelper.reLogin(this, loginListener);
			return true;
		}

		switch (messageType) {
		case 33:
			// The 33 branch: on "0" it switches the button background and starts a 30000 ms
			// countdown ticking every 1000 ms, which gives 30 ticks. Other codes show a specific
			// or a generic toast.
			if (ret.equalsIgnoreCase("0")) {
				getVerifyCodeButton
						.setBackgroundDrawable(ColorUtil
								.getDrawable(R.drawable.bind_account_get_verify_code_bg_click));
				countDownTimer = new VerifyCodeCountDownTimer(this,
						30000, 1000);
				countDownTimer.start();
				Toast.makeText(this,
						String.format(getString(R.string.request_getSMSVerifyCode_sucess),phoneNumber), Toast.LENGTH_LONG).show();
			} else if (ret.equalsIgnoreCase("2010")) {
				Toast.makeText(this, R.string.invalid_phonenumber, Toast.LENGTH_LONG)
						.show();
			} else if (ret.equalsIgnoreCase("3232")) {
				Toast.makeText(this,
						R.string.phonenumber_is_noncm, Toast.LENGTH_LONG).show();
			} else if (ret.equalsIgnoreCase("7124")) {
				Toast.makeText(this, R.string.getverifycode_limit, Toast.LENGTH_LONG)
						.show();
			} else if (ret.equalsIgnoreCase("7188")) {
				Toast.makeText(this, R.string.get_verify_code_failed,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, DeviceInfo.getErrorMessage(ret), Toast.LENGTH_LONG).show();
			}
			return true;
		case 125:
			Analytics.onEventValue(this, "visitor_bindPhone_clickBind", ret);
			if (ret.equalsIgnoreCase("0")) {
				Analytics.onEvent(this, "visitor_bindPhone_bindSucceed");
				Toast.makeText(this, R.string.bind_account_success, Toast.LENGTH_LONG)
						.show();
				
				// On success msg.obj holds a file name. The tourist password is parsed from that
				// file, and the file is then deleted.
				String fileName = String.valueOf(msg.obj);
				if (fileName != null) {
					String pwd = TouristPwdParser.parse(fileName);
					LoginPreferences.setTouristPwd(pwd);
					HttpUtils.deleteFile(fileName);
				}
				LoginPreferences.setTouristBindAccount(phoneNumber);
				LoginPreferences.setTouristAccountType("3");
				
				// 绑定成功后进行自动登录
				if(JSWebView.isRefresh && "JSWebViewActivity".equalsIgnoreCase(continueShareTag)){
					JSWebView.isRefresh = false;
				}
				
				// After binding, this starts a tourist login, refreshes the tourist info and marks
				// the bookshelf for refresh. It then returns the phone number under result code 5
				// and finishes the screen.
				LoginModel.getInstance(this).touristLogin(true, handler);
				new GetTouristInfoPresenter(getApplicationContext(), handler).request();
				LocalMainActivity.getInstance().setNeedRefresh(true);
				resultIntent = new Intent();
				resultIntent.putExtra("PAYMENTMUNSTR", phoneNumber);
				setResult(5, resultIntent);
				finish();
			} else if (ret.equalsIgnoreCase("4018")) {
				Toast.makeText(this, R.string.email_cannot_bind, Toast.LENGTH_LONG)
						.show();
			} else if (ret.equalsIgnoreCase("4019")) {
				Toast.makeText(this, R.string.user_name_cannot_bind,
						Toast.LENGTH_LONG).show();
			} else if (ret.equalsIgnoreCase("4020")) {
				Toast.makeText(this, R.string.reach_limit_a_month, Toast.LENGTH_LONG)
						.show();
			} else if (ret.equalsIgnoreCase("4021")) {
				Toast.makeText(this, R.string.reach_limit_a_year, Toast.LENGTH_LONG)
						.show();
			} else if (ret.equalsIgnoreCase("7110")) {
				Toast.makeText(this, R.string.verify_code_error, Toast.LENGTH_LONG)
						.show();
			} 
			//记录分支统计
			else if(ret.equalsIgnoreCase("4024")) {
				Analytics.onEventValue(this, "visitor_bindPhone_promptContinue", "true");
				Toast.makeText(this, R.string.have_bind_account_notice,
						Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(this, DeviceInfo.getErrorMessage(ret), Toast.LENGTH_LONG).show();
			}
			return true;
		// The account check reply: "0" or "7072" goes straight on to the bind request. 4022 asks
		// the user to continue or cancel through a dialog, and the other codes show a toast.
		case 119:
			if (!ret.equalsIgnoreCase("0") && !ret.equalsIgnoreCase("7072")) {
				if (ret.equalsIgnoreCase("4022")) {
					ReaderDialog alert = new ReaderDialog(activity, 0, 2);
					alert.setTitleText(getResources().getString(R.string.check_tip_title));
					alert.setMessageText(getString(R.string.bind_account_have_read));
					alert.setPositiveButton(R.string.offline_download_continue, new ContinueBindClickListener(this, alert))
							.setNegativeButton(R.string.button_cancel, new CancelBindClickListener(this, alert));
					alert.show();
				} else if (ret.equalsIgnoreCase("7119")) {
					Toast.makeText(this, R.string.invalid_phonenumber, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(this, DeviceInfo.getErrorMessage(ret), Toast.LENGTH_LONG).show();
				}
			} else {
				sendRequest(bindAccountAction);
			}
			return true;
		case 117:
			// The ticket reply always stops the inline loading view first, whatever the result
			// code.
			hideLoading();
			if (ret.equalsIgnoreCase("0")) {
				String fileName = String.valueOf(msg.obj);
				if (fileName != null) {
					TicketInfo ticketInfo = UserTicketInfoParser
							.parse(fileName);
					HttpUtils.deleteFile(fileName);
					// When the ticket file cannot be parsed, the method returns false after the
					// file has already been deleted.
					if (ticketInfo == null) {
						return false;
					}
					AppConfig.setTicketAmount(ticketInfo
							.getAmount());
					// The amount is divided by 100 for display. For example, 500 becomes 5.0,
					// which replaces "*" in the notice text. A zero amount leaves the notice as it
					// is.
					float value = ticketInfo.getAmount() / 100f;
					if (value != 0) {
						ticketNoticeView
								.setText(getString(R.string.bind_ticket_notice_money).replace("*", String.valueOf(value)));
					}
				}
			} else {
				Toast.makeText(this, DeviceInfo.getErrorMessage(ret), Toast.LENGTH_LONG).show();
			}
			return true;
		}

		return true;
	}

	private Intent resultIntent;

	/** 认证事件监听器 */
	public LoginTask loginListener = new BindLoginListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 2 returns a chosen number in the "select" extra, which is copied into the
		// phone field.
		case 2:
			if (resultCode == RESULT_OK && data != null
					&& data.getStringExtra("select") != null) {
				accountInput.setText(data.getStringExtra("select"));
			}
			break;
		}
	}

	@Override
	public void onBackClickListener() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is toggled off while the input method is active, before the default
		// back handling runs.
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onBackClickListener();
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown and destroys each presenter so none of them reports to this screen
		// after teardown. It also unregisters the SMS receiver that onCreate registered.
		activity = null;
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (verifyCodeInput != null)
			verifyCodeInput = null;
		if (getVerifyCodeButton != null)
			getVerifyCodeButton = null;
		if (bindNowButton != null) {
			bindNowButton = null;
		}
		if (warnNoticeView != null) {
			warnNoticeView = null;
		}
		if (verifyCodePresenter != null) {
			verifyCodePresenter.destroy();
			verifyCodePresenter = null;
		}
		if (bindPresenter != null) {
			bindPresenter.destroy();
			bindPresenter = null;
		}
		if (accountCheckPresenter != null) {
			accountCheckPresenter.destroy();
			accountCheckPresenter = null;
		}
		if (ticketPresenter != null) {
			ticketPresenter.destroy();
			ticketPresenter = null;
		}
		if (loadingDialog != null) {
			loadingDialog = null;
		}
		if (countDownTimer != null) {
			countDownTimer = null;
		}
		if (noticeDrawable != null) {
			noticeDrawable = null;
		}
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}
}
