/*
 * Runs the app's start-up login for the bookshelf screen and then sends the user on, either to a
 * main-screen tab, to a pending Intent or to a LoginCallback, as chosen by loginDestination. One
 * shared instance starts auto-login and keeps its outcome in loadingStatus. Outcome methods such
 * as authenticateSuccess and handleUpgrade act at once, unless a check begun by startAuthenticate
 * is still running (status 0); in that case they only record a status, which dispatchLoadingStatus
 * acts on when the UI later asks to start. After login it uploads terminal info and the push
 * token, fetches personal data and reads server config flags, with replies going to handlers built
 * in the constructor.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.login.LoadingDialogFragment;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.UserInfoParser;
import com.obletec.bplusc.bookshelf.recommend.RecBookTask;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.DescriptionsPresenter;
import com.obletec.bplusc.presenter.UploadTerminalInfoPresenter;
import com.obletec.bplusc.presenter.SaveAOITokenPresenter;
import com.obletec.bplusc.presenter.model.TerminalInfo;
import com.obletec.bplusc.presenter.parser.DescriptionsParser;
import com.obletec.bplusc.presenter.parser.PersonalDataParser;
import com.obletec.bplusc.presenter.parser.TerminalInfoParser;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppRestarter;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventCode;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.FloatingCoinView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.igexin.sdk.aidl.ClientidInfo;
import com.solraren.client.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalLoginUtil {
    
    /**
     * Sends the server-config request and is rebuilt in initialize; release destroys it, and
     * requestServerConfig must not run after that.
     */
    private DescriptionsPresenter configPresenter;
    /**
     * Last parsed server config; notifyUserCanGetBookCatalog replaces it on each reply with status
     * 0, and getConfigValue reads it.
     */
    private HashMap serverConfig = new HashMap();
    
    private UploadTerminalInfoPresenter terminalPresenter;
    
    /**
     * Where startIntentActivity goes after login: 1 shelf or store, 2 pendingIntent, 3 nothing
     * (offline), 4 store title, 5 store search bar, 6 store.
     */
    private int loginDestination;
    
    /**
     * Non-cancelable "connecting" dialog made by startLoginFlow; it is separate from
     * loadingFragment, and dismissLoadingDialog and isLoadingDialogShowing check only this one.
     */
    private LoadingDialog loadingDialog;
    
    LoadingDialogFragment loadingFragment;
    
    int loadingStatus = -1; //-1=初始, 0=鉴权, 1=登录, 2/3=版本升级, 4=登录提示
    
    /**
     * Intent to launch once login succeeds when loginDestination is 2; onLoginFailedCallback drops
     * it.
     */
    Intent pendingIntent;
    
    LoginModel loginHelper;
    private final String tag = "LocalLoginUtil";
    
    LoginCallback loginCallback;
    WebPageDialog webPageDialog;
    /**
     * Shared instance made lazily by getInstance and cleared by release, so the next getInstance
     * builds a fresh one with a new initialize.
     */
    static LocalLoginUtil instance;
    CheckBox checkBox;
    /**
     * Push permission from the server; "0" turns push off and anything else allows it, and release
     * resets it to "1".
     */
    public static String pushSwitch = "1";
    public boolean ready = true;
    public static boolean isEnabled = false;
    
    /**
     * Boolean Intent extra; when set on pendingIntent, startIntentActivity opens the login UI
     * instead of launching the Intent.
     */
    public final String userPermissionKey = "needUserPermission";
    
    public Handler mainHandler;
    
    FloatingCoinView progressDialog = null;
    /**
     * Receives results from the login dialogs and the loading fragment shown by this class.
     */
    Handler loginHandler = new LoginResultHandler(this);
    
    /**
     * Passed to every autoLoginForStart2 call, so it receives the auto-login results.
     */
    Handler authHandler = new LoginStateHandler(this);
    Handler infoHandler;
    
    /** 登录回调 */
    private LoginTask loginListener = new LoginCallback2(this);
    
    /**
     * Lazy singleton with no locking, so it should be called from one thread; the context argument
     * matters only on the first call, and the constructor does not read it.
     */
    public static LocalLoginUtil getInstance(CMActivity context) {
        if (instance == null)
            instance = new LocalLoginUtil(context);

        return instance;
    }
    
    private LocalLoginUtil(CMActivity context) {
        super();
        // Handlers are built before initialize because initialize hands mainHandler to the config
        // presenter.
        this.mainHandler = new ShelfDataMessageHandler(this);
        this.infoHandler = new ShelfMessageHandler2(this);
        this.personalDataHandler = new ShelfUpdateHandler(this);
        uiHandler = new SearchTaskHandler(this);
        initialize();
    }
    
    private void initialize() {
        loadingStatus = -1;
        ready = true;

        // The default destination is fixed by connectivity when the instance is built: online goes
        // to shelf or store (1), offline does nothing (3).
        if (NetworkState.getInstance().isConnected())
            loginDestination = 1; // 有网，登录后直接走书城或书架
        else {
            loginDestination = 3; // 无网
        }
        
        // LoginModel.init must come before getInstance so that the instance picked up next is set
        // up with a context.
        LoginModel.init(HttpUtils.getContext());
        loginHelper = LoginModel.getInstance(DeviceInfo.getContext());
        configPresenter = new DescriptionsPresenter(DeviceInfo.getContext(), mainHandler);
    }
    
    /**
     * Drops handlers, presenters and the singleton; callbacks that arrive later find null
     * handlers, and the next getInstance starts from scratch.
     */
    public void release() {
        authHandler = null;
        mainHandler = null;
        ready = true;
        pushSwitch = "1"; // 服务器是否允许推送（默认允许）
        
        if (configPresenter != null) {
            configPresenter.destroy();
            configPresenter = null;
        }
        if (terminalPresenter != null) {
            terminalPresenter.destroy();
            terminalPresenter = null;
        }

        if (instance != null) {
            LoginModel.getInstance(CMActivity.getCurrentActivity()).release();
            instance.loginHelper = null;
            instance.loginCallback = null;
            instance.authHandler = null;
        }
        instance = null;
        
        if (uiHandler != null)
            uiHandler = null;
    }

    /**
     * Called once login has an outcome; it resets loadingStatus to -1 so the next dispatch starts
     * a new check. For destination 2 each pendingIntent branch returns, so loginCallback is
     * reached only when pendingIntent is null or another destination is used.
     */
    private void startIntentActivity() {
        Logger.info(tag, "startIntentActivity, mLoginSuccessDestinate = " + loginDestination);

        loadingStatus = -1;
        
        if (loginDestination == 1) {
            if (LocalMainActivity.getInstance() != null) {
                if (NetworkState.getInstance().isConnected())
                    LocalMainActivity.getInstance().showBookShelfOrBookStore();
                else if (LocalMainActivity.getInstance().isBookStoreTab())
                    LocalMainActivity.getInstance().showBookShelf();
            }

        } else if (loginDestination == 6) {
            LocalMainActivity.getInstance().showBookStore(true);

        } else if (loginDestination == 4) {
            LocalMainActivity.getInstance().showBookStoreTitle();

        } else if (loginDestination == 5) {

            LocalMainActivity.getInstance().showBookStoreSearchBar();

        } else if (loginDestination == 2) {

            if (pendingIntent != null) {
                if (pendingIntent.getBooleanExtra(userPermissionKey, false)) {
                    LoginHelper.startLogin(null, loginListener);
                    return;
                }
                // A RecentlyReadMoreActivity target is started for a result with request code 37,
                // so that screen can report back to the caller.
                if (pendingIntent.getComponent().getClassName().contains("RecentlyReadMoreActivity")) {
                    CMActivity.getCurrentActivity().startActivityForResult(pendingIntent, 37);
                    return;
                }
                if (pendingIntent.getBooleanExtra("jump_upgrade", false)) {
                    SMS_wakeup.wakeUp();
                    return;
                }
                else {
                    // The loading UI is dismissed before the launch; any exception from
                    // startActivity is only printed, and the callback below is skipped.
                    try {
                        dismissLoading();
                        if (CMActivity.getCurrentActivity() != null) {
                            CMActivity.getCurrentActivity().startActivity(pendingIntent);
                        }
                        else {
                            LocalMainActivity.getInstance().startActivity(pendingIntent);
                        }
                        return;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        } else if (loginDestination == 3) {

        }
        // The callback fires at most once: loginSuccess clears it, and when the user is not logged
        // in the login UI is opened with loginListener instead.
        if (loginCallback != null) {
            if (!LoginModel.isUserLoggedIn()) {
                LoginHelper.startLogin(null, loginListener);
                
            }
            else {
                loginCallback.loginSuccess();
                loginCallback = null;
            }
        }
    }
    
    // / 将UI的intent传入 /
    public void setIntent(Intent pendingIntent) {
        // loadingStatus becomes -1 rather than 0, so auto-login results here act at once instead
        // of being held for a later dispatch.
        this.pendingIntent = pendingIntent;
        loadingStatus = -1;
        // Offline, no login is tried and only the wake-up call is made.
        if (!NetworkState.getInstance().isConnected()) {
            SMS_wakeup.wakeUp();    
        }
        else {
            if (this.pendingIntent != null)
                loginDestination = 2; // 登录完直接走下一个Intent
            else if (NetworkState.getInstance().isConnected())
                loginDestination = 1; // 有网，登录后直接走书城或书架
            loginHelper.autoLoginForStart2(true, authHandler);
        }
    }

    // / 根据登录目的地启动登录 /
    public void startWithIntent(Intent pendingIntent, int loginDestination) {
        // Clears loginCallback so a success leads only to the Intent or tab and never to an
        // earlier caller's callback.
        this.pendingIntent = pendingIntent;
        this.loginDestination = loginDestination;
        loginCallback = null;
        dispatchLoadingStatus();
    }
    
    /**
     * The cancelable argument is not used; pendingIntent is cleared so startIntentActivity reaches
     * the callback branch.
     */
    public void loginWithCallback(boolean cancelable, LoginCallback callback,
            int loginDestination) {
        this.loginCallback = callback;
        this.loginDestination = loginDestination;
        pendingIntent = null;
        dispatchLoadingStatus();
    }

    /**
     * 根据登录状态做出相应的操作
     */
    private void dispatchLoadingStatus() {
        Logger.verbose(tag, "mLoadingStatus = " + loadingStatus);
        switch (loadingStatus) {
            case -1:
                // Already logged in: go straight on; otherwise show a loading UI if the connecting
                // dialog isn't up, and start auto-login either way with status still -1.
                if (LoginModel.isLoggedIn()) {
                    startIntentActivity();
                }
                else {
                    if (isLoadingDialogShowing() == false) {
                        showLoadingDialog();
                        loginHelper.autoLoginForStart2(true, authHandler);
                        break;
                    }
                    else
                        loginHelper.autoLoginForStart2(true, authHandler);
                }
                break;
            case 0:
                // The check is still running. Going back to -1 makes its reply take the immediate
                // path in authenticateSuccess or authenticateDataProvider, so the dialog shown here gets
                // dismissed by that reply.
                loadingStatus = -1;
                if (isLoadingDialogShowing() == false)
                    showLoadingDialog();
                break;
            // The check has already finished and succeeded, so the recorded success is carried out
            // now.
            case 1:
                dismissLoadingDialog();
                startIntentActivity();
                break;    
            case 2:
                dismissLoadingDialog();
                showUpgradeDialog(1);
                break;
            case 3:
                dismissLoadingDialog();
                showUpgradeDialog(2);
                break;
            // A login prompt was held back while the check ran; it is shown now if an activity is
            // in front.
            case 4:
                dismissLoadingDialog();
                if (CMActivity.getCurrentActivity() != null) {
                    LoginDialogs.show(CMActivity.getCurrentActivity(), loginHandler);
                }
                break;
        }
    }
    
    /**
     * Marks a background check, so each outcome method records a status instead of showing UI
     * until dispatchLoadingStatus is called.
     */
    public void startAuthenticate() {
        loadingStatus = 0;
        //登录鉴权校验
        LoginModel
                .getInstance(HttpUtils.getContext()).autoLoginForStart2(true, authHandler);
    }
    
    public void setLoadingStatus(int status) {
        this.loadingStatus = status;
    }
    
    /**
     * 关闭加载遮罩
     */
    public void dismissLoading() {
        // The fragment is marked cancelled before it is dismissed, and the reference is dropped so
        // the next showLoadingDialog makes a new one.
        if (loadingFragment != null) {
            loadingFragment.setCancelled(true);
            loadingFragment.dismissLoading();
            loadingFragment = null;
        }
        dismissLoadingDialog();
        SMS_wakeup.wakeUp();
    }
    
    public void setLoadingCancelable(boolean cancelable) {
        if (loadingFragment != null)
            loadingFragment.setCancelled(cancelable);
    }    

    /**
     * 登录状态改变后刷新主界面：书架内容和个人页新消息提示
     */
    public void refreshUserState() {
        LocalMainActivity main = LocalMainActivity.getInstance();
        if (main != null) {
            main.refreshShelfContent();
            if (main.getBottomNavigation() != null) {
                main.getBottomNavigation().refresh();
            }
        }
    }

    /**
     * 第三方登录令牌失效：清除长令牌，不再用它自动登录
     */
    public void clearUserState() {
        // With the long token cleared, this token is no longer used for auto-login, and the shelf
        // and bottom bar are redrawn for the logged-out state.
        LoginPreferences.setLongToken("");
        refreshUserState();
    }

    /**
     * 登录成功后启动的后台上报：终端信息（及推送令牌）和个人页数据
     */
    public void startServices() {
        uploadTerminalInfo();
        requestPersonalData();
    }

    /**
     * 未登录时网络恢复：重新鉴权登录
     */
    public void onNetworkChanged() {
        // Only a connected state starts a new check, and it runs in the background mode (status
        // 0).
        if (NetworkState.getInstance().isConnected()) {
            startAuthenticate();
        }
    }
    
    /**
     * Needs the main activity to measure the screen; without it nothing is uploaded and no push
     * token is sent. The reply goes to mainHandler, and notifyUserCannotGetBookCatalog reads this
     * kind of result.
     */
    public void uploadTerminalInfo() {
        Logger.verbose("uploadTerminalInfo", "MIEI:"+SmsLoginHelper.getInstance().getSmsToken());
        if (LocalMainActivity.getInstance() != null) {
            /** 获取设备参数 */
            DisplayMetrics displaysMetrics = new DisplayMetrics();
            LocalMainActivity.getInstance().getWindowManager().getDefaultDisplay()
                    .getMetrics(displaysMetrics);
            int screenWidth = displaysMetrics.widthPixels;
            int screenHeight = displaysMetrics.heightPixels;
            ArrayList<TerminalInfo> terminalInfoList = new ArrayList<TerminalInfo>();
            TerminalInfo terminalInfo = new TerminalInfo();
            terminalInfo.setScreenHeight(String.valueOf(screenHeight));
            terminalInfo.setScreenWidth(String.valueOf(screenWidth));
            // Written as height*width, so a 1080×1920 portrait screen gives "1920*1080".
            terminalInfo.setResolution(screenHeight + "*" + screenWidth);
            terminalInfo.setClientVersion(DeviceInfo.getClientVersion());
            terminalInfo.setChannelId(HttpUtils.getTerminalId());
            terminalInfo.setImei(SmsLoginHelper.getInstance().getSmsToken());
            terminalInfo.setMacAddress(DeviceInfo.getMacAddress());
            terminalInfo.setImsi(SmsLoginHelper.getInstance().getImsi());
            terminalInfo.setManufacturer(Build.MANUFACTURER);
            terminalInfo.setModel(Build.MODEL);
            terminalInfo.setOsName("Android");
            terminalInfo.setClientVersion(DeviceInfo.getClientVersion());
            terminalInfo.setOsVersion(Build.VERSION.RELEASE);
            try {
				// The list gets a copy of the info; if cloning fails the list stays empty and is
				// still sent.
				terminalInfoList.add((TerminalInfo) terminalInfo.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
            terminalPresenter = new UploadTerminalInfoPresenter(HttpUtils.getContext(),
                    mainHandler);
            Bundle params = new Bundle();
            params.putSerializable("terminalInfo", terminalInfoList);
            HashMap authParams = new HashMap();
            authParams.put("x-obletec-msisdn", LoginModel.getDymPwdKey());
            params.putSerializable("headers", authParams);
            terminalPresenter.sendRequest(params);        
            sendAoiToken(HttpUtils.getContext(), 2);
        }
    }
    
    /**
     * Uses the cached push client id, or else asks the push SDK and caches any non-empty answer.
     * When both the id and the reader account are present it reports an event carrying type and
     * ids, then always sends the token request with its reply going to a PushMessageHandler.
     */
    private void sendAoiToken(Context context, int type) {
        String uid = AppConfig.getUid();
        String cid = AppConfig.getCid();
        if (TextUtils.isEmpty(cid)){
            ClientidInfo cidInfo = com.igexin.c.a_2.a().c(context);
            if (cidInfo != null) {
                cid = cidInfo.a();
            }
            Logger.debug("LocalLoginUtil", "GET_CID FROM SDK " + cid);
            if (!TextUtils.isEmpty(cid)) {
                AppConfig.setCid(cid);
            }        
        }
        Logger.debug("LocalLoginUtil", "CHECK VALUES ");
        Logger.debug("LocalLoginUtil", "AUTHENTICATE " + (LoginModel.isLoggedIn() ? "PASS" : "NOT PASS"));
        Logger.debug("LocalLoginUtil", "UID " + uid);
        Logger.debug("LocalLoginUtil", "CID " + cid);
        Logger.debug("LocalLoginUtil", "TYPE GET_CID");
        if (!StringUtil.isNullOrEmpty(cid) && !TextUtils.isEmpty(LoginModel.getReaderAccount())) {
            String eventID = EventCode.PUSH_PREFIX + (EventCode.COMMON_BASE + 1);
            String reason = "Type =" + type + " UID = " + AppConfig.getUid() + " CID = " + AppConfig.getCid();
            ErrorReporter.getInstance().reportError(context, new ErrorInfo("Service", eventID, null), null,
                    reason);
        }
        Logger.debug("LocalLoginUtil", "sendSaveAoiToken true");
        PushMessageHandler handler = new PushMessageHandler(this, context);
        SaveAOITokenPresenter aoiTokenPresenter = new SaveAOITokenPresenter(context, handler);
        Bundle params = new Bundle();
        if (TextUtils.isEmpty(cid)) {
            cid = "00000000000000000000000000000000";
        }
        params.putString("token", cid);
        params.putString("msisdn", com.neusoft.track.g.d.f());
        aoiTokenPresenter.sendRequest(params);
    }

    /**
     * While a background check runs (status 0) success is only recorded as 1. Otherwise the
     * loading UI is closed, unless pendingIntent has the boolean extra isPushInf, and the user is
     * sent on.
     */
    final void authenticateSuccess() {
        Logger.info(tag, "authenticateSuccess, mLoadingStatus = " + loadingStatus);
        if (loadingStatus == 0) {
            loadingStatus = 1;
        }
        else {
            if (pendingIntent == null || !pendingIntent.getBooleanExtra("isPushInf",false))
                dismissLoading();
            startIntentActivity();
        }
    }
    
    /**
     * On failure when no background check runs, the loading UI is closed and the error dialog for
     * reason is shown. During a check, status goes back to -1 so the next dispatch starts a new
     * auto-login. The recommendation signal is released in both cases whenever recommendations are
     * not yet loaded.
     */
    void authenticateDataProvider(int reason) {
        if (loadingStatus != 0) {
            dismissLoading();
            if (CMActivity.getCurrentActivity() != null) {
                Logger.verbose("loginDebug",
                        "AlertDialogForLogin.PROGRESS_FINISH_FIALED  04");
                LoginDialogs.showLoginErrorDialog(CMActivity.getCurrentActivity(),
                        reason, loginHandler);
            }
        } else {
            loadingStatus = -1;
        }


        if (!AppConfig.isRecommendLoaded())
            RecBookTask.releaseSignal();
    }
    
    /**
     * An upgrade is needed before login: shown now (type 1), or recorded as 2 for
     * dispatchLoadingStatus.
     */
    final void handleUpgrade() {
        if (loadingStatus != 0) {
            dismissLoading();
            showUpgradeDialog(1);
        }
        else {
            loadingStatus = 2;
        }
    }

    /**
     * Login succeeded but an upgrade is offered: the user is sent on and upgrade type 2 is shown,
     * or 3 is recorded during a check.
     */
    final void handleUpgradeAfterLogin() {
        if (loadingStatus != 0) {
            authenticateSuccess();
            showUpgradeDialog(2);
        }
        else {
            loadingStatus = 3;
        }
    }

    /**
     * The user must log in by hand: the dialog is shown now, or 4 is recorded for the next
     * dispatch.
     */
    final void showLoginDialog() {
        if (loadingStatus != 0) {
            dismissLoading();
            if (CMActivity.getCurrentActivity() != null) {
                LoginDialogs.show(CMActivity.getCurrentActivity(), loginHandler);
            }
        }
        else {
            loadingStatus = 4;
        }
    }

    /**
     * Used when the upgrade screen is cancelled; the callback gets loginFailed once and is then
     * cleared.
     */
    final void onLoginFailedCallback() {
        pendingIntent = null;
        if (loginCallback != null) {
            loginCallback.loginFailed();
            loginCallback = null;
        }
    }
    
    /**
     * Offline dialog with Retry and Cancel. LinkMovementMethod is needed so the clickable span set
     * on the second text gets taps; not being cancelable forces a button choice.
     */
    private void showLoginFailDialog(Context context) {
        View tipsContentView = LayoutInflater.from(context).inflate(R.layout.dns_dialog_content,
                null);
        TextView offlineText = (TextView)tipsContentView.findViewById(R.id.alert_offline_text);
        SpannableString tempStr = new SpannableString(context.getString(R.string.login_fail_text1));
        offlineText.setText(tempStr);
        offlineText.setMovementMethod(LinkMovementMethod.getInstance());
        TextView dnsText = (TextView)tipsContentView.findViewById(R.id.alert_dns_text);
        dnsText.setVisibility(View.VISIBLE);
        SpannableString dnsTxt = new SpannableString(context.getString(R.string.login_fail_text2));
        // Characters 5 to 8 of the text (end index 9 is exclusive) become a link handled by
        // BookshelfLinkSpan.
        dnsTxt.setSpan(new BookshelfLinkSpan(this, context), 5, 9,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dnsText.setText(dnsTxt);
        dnsText.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tipsTitle = (TextView)tipsContentView.findViewById(R.id.alert_offline_title_text);
        if (offlineText != null) {
            offlineText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        }
        if (dnsText != null) {
            dnsText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        }

        if (tipsTitle != null) {
            tipsTitle.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        }

        final ReaderDialog offlineDialog = new ReaderDialog(context, 0, 2);
        offlineDialog.setTitleText(R.string.login_failed);
        offlineDialog.setMessageText(R.string.login_failed);
        offlineDialog.setCustomView(tipsContentView);
        offlineDialog.setPositiveButton(R.string.button_retry, new LogoutConfirmClickListener(this,
                offlineDialog));
        offlineDialog.setNegativeButton(R.string.button_cancel, new DialogDismissClickListener(this,
                offlineDialog));
        offlineDialog.setCancelable(false);
        offlineDialog.show();
    }
    
    /**
     * Back and outside taps don't close it; ShelfCancelCallback gets any cancel raised by the
     * dialog itself.
     */
    private LoadingDialog createConnectingDialog(Context context) {

        ShelfCancelCallback cancelCallback = new ShelfCancelCallback(this);

        LoadingDialog loadingDialog = new LoadingDialog(context, false);
        loadingDialog.setMessage(context.getString(R.string.alert_connect_netwrok));
        loadingDialog.getDialog().setCancelable(false);
        loadingDialog.setCancelCallback(cancelCallback);
        return loadingDialog;
    }

    // / 启动APP  /
    public void loginAndStart(Context context, Intent intent) {
        startLoginFlow(context, intent);
    }
    
    /**
     * Offline shows the failure dialog and stops. Online shows the connecting dialog, then starts
     * with destination 2 so that success launches the given Intent.
     */
    private void startLoginFlow(Context context, Intent intent) {
        
        pendingIntent = intent;
        if (!NetworkState.getInstance().isConnected()) {
            showLoginFailDialog(context);
        }
        else {
            loadingDialog = createConnectingDialog(context);
            loadingDialog.show();
            startWithIntent(intent, 2);
        }
    }
    
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss2();
        }
    }
    
    private boolean isLoadingDialogShowing() {
        if (loadingDialog != null && loadingDialog.isShowing())
            return true;
        else
            return false;
    }    
    
    public void onStop() {
    }
    
    /**
     * Handles the terminal-info upload result and is skipped entirely for login type 4. A 0 result
     * reports success, and a non-null errorMsg is handled as the reply body: the stored IMEI is
     * compared with the current one, so an empty or equal value marks the IMEI checked and a
     * different one marks it changed. A -1 result and any other result each report their own event
     * code.
     */
    void notifyUserCannotGetBookCatalog(int result, String errorMsg) {
        Logger.verbose("uploadTerminalInfo", "handleGetUploadTerminalInfo");
        // 处理终端信息上报结果
        if (LoginModel.getInstance(HttpUtils.getContext())
                .getLoginType() != 4) {
            if (result == 0) {
                String eventID = EventCode.TERMINAL_PREFIX + (EventCode.TERMINAL_BASE + 5);
                String reason = "UploadTerminalInfo success " + result;
                ErrorReporter.getInstance().reportError(DeviceInfo.getContext(),
                        new ErrorInfo("Service", eventID, null), null,
                        reason);
                if (null != errorMsg) {
                    String lastImei = TerminalInfoParser
                            .getLastImei(HttpUtils.getContext(), errorMsg);
                    HttpUtils.saveTerminalResult(errorMsg);
                    String curImei = SmsLoginHelper.getInstance().getSmsToken();
                    Logger.verbose("uploadTerminalInfo", "lastMIEI:"+lastImei+"curImei:"+curImei);
                    if (lastImei == null || "".equals(lastImei)
                            || lastImei.equals(curImei)) {
                        AppConfig.setImeiChecked(true);
                    } else {
                        Logger.verbose(tag, "get last IMEI:" + lastImei
                                + "current IMEI:" + curImei);
                        AppConfig.setImeiChanged(true);
                    }
                }
            } else if (-1 == result) {
                String eventID = EventCode.TERMINAL_PREFIX + (EventCode.TERMINAL_BASE + 6);
                String reason = "UploadTerminalInfo failed result:" + result;
                ErrorReporter.getInstance().reportError(DeviceInfo.getContext(),
                        new ErrorInfo("Service", eventID, null), null,
                        reason);
            } else {
                String eventID = EventCode.TERMINAL_PREFIX + (EventCode.TERMINAL_BASE + 7);
                String reason = "UploadTerminalInfo failed result:" + result;
                ErrorReporter.getInstance().reportError(DeviceInfo.getContext(),
                        new ErrorInfo("Service", eventID, null), null,
                        reason);
            }
        }
    }

    // / 离线下载提示dialog /
    public void showOfflineDownloadDialog(Context context) {
        // A null context falls back to the current activity, which is also used to inflate the
        // layout.
        if(context == null)
        {
            context = CMActivity.getCurrentActivity();
        }
        String eventcode = EventCode.DOWNLOAD_PREFIX + (EventCode.COMMON_BASE+24);
        ErrorInfo eInfo = new ErrorInfo("Service",eventcode, null);
        ErrorReporter.getInstance().reportEvent(context, eInfo, null, TerminalInfoParser.reportMessage);
        
        final ReaderDialog readerDialog;

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContentView = inflater.inflate(R.layout.bookstore_dialog, null);
        TextView messageText = (TextView)dialogContentView.findViewById(R.id.DialogText);
        TextView title = (TextView)dialogContentView.findViewById(R.id.TitleText);
        title.setText(R.string.offline_download_title);
        messageText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
        messageText.setText(context.getResources().getString(R.string.cloud_sys_prompt));
        LinearLayout line1 = (LinearLayout) dialogContentView.findViewById(R.id.line_layout);
        line1.setVisibility(View.VISIBLE);
        RelativeLayout checkboxLayout = (RelativeLayout) dialogContentView
                .findViewById(R.id.DialogLinearLayout_checkbox);
        checkboxLayout.setVisibility(View.VISIBLE);
        TextView text_checkbox = (TextView) dialogContentView
                .findViewById(R.id.DialogText_checkbox);
        text_checkbox.setText(R.string.cannot_warning_text);
        // Kept in a field so the click listeners created below with this instance can read or flip
        // its state.
        checkBox = (CheckBox) dialogContentView.findViewById(R.id.DialogImage_checkbox);

        checkboxLayout.setOnClickListener(new CheckBoxToggleListener(this));

        readerDialog = new ReaderDialog(context, 0, 2);
        readerDialog.setCustomView(dialogContentView);
        readerDialog.setCancelable(false);
        readerDialog.setPositiveButton(R.string.button_confirm,
                new ConfirmSettingClickListener(this, readerDialog));
        readerDialog.setNegativeButton(R.string.button_cancel, new SettingConfirmClickListener(this,
                readerDialog));
        readerDialog.show();
        // The cancel listener is added after show; with setCancelable(false) it fires only on a
        // programmatic cancel.
        readerDialog.setOnCancelListener(new SettingCancelListener(this));
    }
    
    
    /**
     * Handles the server-config reply. With status 0 and an activity in front it replaces
     * serverConfig and applies push, share and newspaper flags; with no activity it returns before
     * the navigation below. Any other status skips the parsing but still runs the navigation.
     */
    void notifyUserCanGetBookCatalog(int StatusCode, ResponseData data) {
        if (StatusCode == 0) {
            Context mainActivity = CMActivity.getCurrentActivity();
            if (mainActivity == null) {
                return;
            }

            DescriptionsParser loggingPresenter = new DescriptionsParser();
            serverConfig = (HashMap) loggingPresenter.parse(data);
            pushSwitch = (String) serverConfig
                    .get("pub_client_msg_push_switch");
            // A missing switch counts as allowed ("1"), so only an explicit "0" turns push off.
            if (pushSwitch == null) {
                pushSwitch = "1";
            }

            if (pushSwitch != null && pushSwitch.equals("0")) {
                // 服务器 关闭消息推送
                Logger.verbose("geTui", "Close ge tui switch by server");
                com.igexin.c.a_2.a().b(DeviceInfo.getContext());
            } else { // 服务器 允许消息推送
                // When the server allows push it is started only if the user's own push setting is
                // on.
                if (AppConfig.isPushEnabled()) {
                    // 开启 个推消息推送
                    com.igexin.c.a_2.a().a(DeviceInfo.getContext());
                    DeviceInfo.pushStarted = true;
                }
            }

            String isShareOff = (String) serverConfig.get("pub_share_bc_page_id");
            // Only an explicit "0" turns sharing off; a missing key leaves it on.
            if (isShareOff != null && isShareOff.equals("0")) {
                AppConfig.setShareEnabled(false);
            } else {
                AppConfig.setShareEnabled(true);
            }
            // 通知报刊页地址可用
            String subscripedMagazine = (String) serverConfig.get("pub_subscription_magazine_news_id");
            if (subscripedMagazine != null) {
                Intent intent = new Intent("NEWSPAPER_TAB_URL_AVAILABLEcom.solraren.client");
                mainActivity.sendBroadcast(intent);
            }
        }
        // Both connected branches do the same thing: with a non-empty user id, the shelf or store
        // is shown. Offline, a store tab falls back to the shelf.
        if (NetworkState.getInstance().isConnected()
                && StatusCode == 0) {
            if ("".equals(DeviceInfo.getUserId()) == false)
                LocalMainActivity.getInstance().showBookShelfOrBookStore();
        }
        else if (NetworkState.getInstance().isConnected()) { // 当前有网
            if ("".equals(DeviceInfo.getUserId()) == false)
                LocalMainActivity.getInstance().showBookShelfOrBookStore();
        } else if (LocalMainActivity.getInstance().isBookStoreTab())
            LocalMainActivity.getInstance().showBookShelf();
    }
    
    /**
     * Returns the stored value with a fixed number of leading characters cut off: 7 for the
     * magazine key and 5 for the rest. For example, a value "abcde123" under another key gives
     * "123". A missing key, a non-String value or a value that is too short gives "".
     */
    public String getConfigValue(String key) {
        if (serverConfig.get(key) != null) {
            try {
                if ("pub_subscription_magazine_news_id".equals(key)) {
                    return ((String)serverConfig.get(key)).substring(7);
                }
                else {
                    return ((String)serverConfig.get(key)).substring(5);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";  
    }

    /**
     * The request number serves both as the upgrade type extra and as the request code; nothing
     * happens with no activity in front or when an upgrade screen is already up.
     */
    private void showUpgradeDialog(int request) {
        CMActivity activity = CMActivity.getCurrentActivity();
        if (activity == null)
            return;

        if (UpgradeDialog.isShowing)
            return;

        Intent intent = new Intent(activity, UpgradeDialog.class);
        intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, request);
        // 确保返回的时候执行 onActivityResult() 函数
        activity.startActivityForResult(intent, request);
    }
    
    /**
     * Cancel ends login as failed, continue sends the user on as after success, and exit does
     * nothing.
     */
    public void onActivityResult(int resultCode) {
        Logger.info(tag, "onActivityResult resultCode=" + resultCode);
        if (resultCode == UpgradeDialog.RESULT_CANCEL)
            onLoginFailedCallback();
        else if (resultCode == UpgradeDialog.RESULT_CONTINUE)
            startIntentActivity();
        else if (resultCode == UpgradeDialog.RESULT_EXIT) {
        }
    }
    
    // 请求服务器的配置
    public void requestServerConfig(Context context) {
        // These keys must match the ones notifyUserCanGetBookCatalog and getConfigValue read.
        Bundle params = new Bundle();
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("pub_subscription_magazine_news_id");
        keys.add("pub_rechargeable_bc_id");
        keys.add("pub_client_msg_push_switch");
        keys.add("pub_share_bc_page_id");
        params.putStringArrayList("keys", keys);
        HashMap header = new HashMap();
        header.put ("x-obletec-login-type", "4");
        params.putSerializable("headers", header);
        configPresenter.sendRequest(params);
    }
    
    /**
     * Replaces any earlier loading fragment with a non-cancelled one that reports to loginHandler.
     * A finishing activity skips it; a failed transaction (for example with no activity) is caught
     * and leaves loadingFragment null.
     */
    public void showLoadingDialog() {
        try{
            CMActivity activity = CMActivity.getCurrentActivity();
            if(activity != null && activity.isFinishing())
                return;
            if (loadingFragment != null)
                loadingFragment.dismissLoading();
            loadingFragment = new LoadingDialogFragment(loginHandler);
            loadingFragment.setCancelled(false);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add(loadingFragment, "loading");
            ft.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
            loadingFragment = null;
        }
    }
    
    Handler personalDataHandler;
    public void requestPersonalData() {
        // The terminal id is added to the query; the reply is delivered to personalDataHandler
        // tagged with request id 200.
        String url = DeviceInfo.buildUrl("http://wap.reader.example/rbc/p/personaldata.jsp?vt=9&cm=" + HttpUtils.getTerminalId());
        com.netlib.http.request.HttpRequestTask requestTask = new com.netlib.http.request.HttpRequestTask(200, 
                url, personalDataHandler);
        com.netlib.http.request.HttpRequestQueue.getInstance().add(requestTask);
    }
    /**
     * Accepts only replies with what 200, the id used by requestPersonalData. It parses the bytes,
     * broadcasts a member update, then shows the personal-tab hint when the new-message flag is
     * non-empty and not "0", and hides it otherwise.
     */
    void checkUpdate(Message msg) {
        if (msg.what == 200 && msg.obj != null) {
            
            byte[] result = (byte[]) msg.obj;
            if (result != null) {
                ByteArrayInputStream ins = new ByteArrayInputStream(result);
                PersonalDataParser.getInstance().parse(ins);
                sendMemberUpdateBroadcast();
                
                if (UserInfoParser.getInstance() != null
                        && !StringUtil.isNullOrEmpty(UserInfoParser.getInstance()
                                .getHasNewMsg())
                        && !UserInfoParser.getInstance()
                                .getHasNewMsg().equals("0")) {
                    if (LocalMainActivity.getInstance() != null)
                        LocalMainActivity.getInstance().getBottomNavigation().showPersonalHint();
                } else {
                    if (LocalMainActivity.getInstance() != null)
                        LocalMainActivity.getInstance().getBottomNavigation().hidePersonalHint();
                }
            }
        }
    }
    
    private void sendMemberUpdateBroadcast() {
        Intent intent = new Intent("action_local_member_updatecom.solraren.client");        
        DeviceInfo.getContext().sendBroadcast(intent);
    }
    
    
    /**
     * Only cmd 5 with error 1 or 2 shows the network-error toast; errorCode is not used, and every
     * other combination is ignored.
     */
    public void showNetworkError(int cmd, int error, String errorCode) {
        switch (cmd) {
        case 5: {
            switch (error) {
            case 1:
                Toast.makeText(
                        CMActivity.getCurrentActivity(),
                        CMActivity.getCurrentActivity().getString(
                                R.string.network_error_hint), Toast.LENGTH_LONG)
                        .show();
                break;
            case 2:
                Toast.makeText(
                        CMActivity.getCurrentActivity(),
                        CMActivity.getCurrentActivity().getString(
                                R.string.network_error_hint), Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                break;
            }
            break;
        }
        default:
            break;
        }
    }
    
    private Handler uiHandler;

    /**
     * If a restart is pending and allowed, it restarts first and clears the flag. It then shows a
     * floating progress view, gives it to a new WebPageDialog and posts message 777 to uiHandler
     * after 1500 ms.
     */
    public void showWebPage(JSWebView webView, String fullpageUrl, String pageTitle, boolean is2Share){
        if (AppConfig.isNeedRestart() && AppRestarter.getInstance().canRestart()) {
            AppRestarter.getInstance().restart(CMActivity.getCurrentActivity());
            AppConfig.setNeedRestart(false);
        }
        progressDialog = new FloatingCoinView(CMActivity.getCurrentActivity());
        progressDialog.showProgress();
        webPageDialog = new WebPageDialog(webView, fullpageUrl, pageTitle, is2Share);
        webPageDialog.setProgressView(progressDialog);
        uiHandler.sendEmptyMessageDelayed(777, 1500);
    }
}
