/*
 * Runs every login path of the app and handles the results. An auto-login entry picks a route from
 * the last stored login type, the SIM type and the network. The routes are long token, cellular
 * gateway (WAP), SMS direct, user name and password, visitor or tourist, and third-party token.
 * Each route fills a Bundle and sends it through one authenticate presenter. Replies arrive on
 * resultHandler and end in handleAuthenticateResult, which parses the response, updates stored
 * account state, starts post-login work and posts a code to callbackHandler. Most login state
 * lives in static fields and in the AppConfig and LoginPreferences stores, and the authInProgress
 * flag lets only one authenticate request be outstanding at a time.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.analytics.EventReporter;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.ShelfBookmarkManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.BookShelfDao;
import com.obletec.bplusc.bookshelf.BookmarkSyncManager;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.monthly.MonthlyDataTask;
import com.obletec.bplusc.bookshelf.recommend.RecBookTask;
import com.obletec.bplusc.bookstore.SignRequestType;
import com.obletec.bplusc.bookstore.SignTask;
import com.obletec.bplusc.core.ClientHashProvider;
import com.obletec.bplusc.core.UserDataSyncTask;
import com.obletec.bplusc.core.UserSession;
import com.obletec.bplusc.daoframework.ShelfBookmark;
import com.obletec.bplusc.httpservice.crypto.AesCipherHelper;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.presenter.Authenticate4Presenter;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.presenter.DescriptionsPresenter;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.GetTokenPresenter;
import com.obletec.bplusc.presenter.GetTouristInfoPresenter;
import com.obletec.bplusc.presenter.GetUserInfoPresenter;
import com.obletec.bplusc.presenter.LoginPagePresenter;
import com.obletec.bplusc.presenter.RecommendPresenter;
import com.obletec.bplusc.presenter.UploadLocationPresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.parser.DescriptionsParser;
import com.obletec.bplusc.presenter.parser.UserInfoState;
import com.obletec.bplusc.reader.book.BookModuleConfig;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCode;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.PageEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * There is one instance per process, created lazily by init, getInstance or getDefaultInstance and
 * dropped by release. Because much of the state is static, it outlives release unless release
 * resets it, which it does only for loginType, loggedIn and smsSwitch. As a Handler, the instance
 * reacts to network-change messages in handleMessage.
 */
public class LoginModel extends Handler {

    /**
     * parseDate resets this to false at the start of every parse and sets it to true whenever the
     * authenticate response carries a user id, even if that id is unchanged.
     */
    public static boolean userChanged;

    /**
     * parseDate sets this to true when the returned user id differs from the stored one; no code
     * in this class sets it back to false.
     */
    public static boolean userIdChanged;

    private static LoginModel instance;

    private static String password; // 用户名密码登录的密码

    /**
     * Holds the placeholder "00000" or "00001" that setUserId writes before each request, and the
     * server's id once parseDate has run.
     */
    private static String userId; // 用户帐号

    /**
     * Stored URL-encoded and sent as the msisdn header of a user name and password request.
     */
    private static String dymPwdKey = ""; // 用户名密码登录的用户名

    /**
     * A value of -1 or 0 means undetermined, so getLoginType recomputes it. The login methods
     * assign 1 for WAP, 2 for SMS direct, 3 for user name and password, 4 for visitor and 5 for
     * third-party token. The field is static and shared by every path, so the last method to run
     * decides how the next result is read.
     */
    static int loginType = -1;

    /**
     * handleAuthenticateResult clears this before it inspects a result and restores the earlier
     * value on failure, so a failed re-login does not log the user out.
     */
    static boolean loggedIn = false;

    /**
     * Loaded from the "pub_client_sms_switch" description key, and "1" when that key is missing.
     * The value "0" turns SMS login off and sends the flow to the visitor or login screen.
     */
    public static String smsSwitch = "1";

    /**
     * While this is true, an SMS login records its token state in the SmsLoginManager session info
     * and saves the result through SmsAckManager. Every result handler that reads it clears it.
     */
    public static boolean withToken = false;

    /**
     * Set when an SMS acknowledgement is sent after an authenticate result, and cleared when
     * handleSmsFileResult reports the outcome.
     */
    public static boolean smsAckPending = false;

    /**
     * Set when a WAP login starts on a network other than MOBILE_WAP, so that the next
     * smsDirectLogin call does not try WAP again. smsDirectLogin, a successful WAP login and init
     * clear it.
     */
    private static boolean attemptingCmwapLogin = false;

    public static final String DOWNLOAD_CODE_RATE = "downloadCodeRate";

    public static final String BIND_PAY_MSISDN = "bindPayMsisdn";

    private static final String TAG = "LoginModel";

    private LoginPagePresenter loginPagePresenter;

    private String extraArg;

    GetTokenPresenter tokenPresenter; // 获取Token请求的Presenter

    private DescriptionsPresenter descriptionsPresenter; // 属性查询 Presenter

    private UploadLocationPresenter uploadPresenter;

    private CheckUpdatePresenter checkUpdatePresenter; // 版本升级的Presenter

    String pendingUrl;

    private boolean savedNeedLogin;

    private boolean wasLoggedIn;

    /**
     * The SMS paths store 8 here. requestToken stores 4 when it skips the description check.
     */
    int tokenRequestType; // 请求token的标识

    Handler pollHandler;

    /**
     * Set by smsLogin and cleared on the first 9002, 9003 or 9004 failure, so each smsLogin call
     * allows only one automatic retry.
     */
    private boolean smsLoginPending;

    /**
     * Each login method resets this to false before sending, and handleAuthenticateResult clears
     * it again.
     */
    public boolean cancelled; // 通知用户是否已经取消了认证

    // Authentication请求的结果Parser
    public AuthenticateXmlParser authParser;

    private String pageId;

    Handler callbackHandler;

    private boolean includeResponse;

    private String bookFormat = "";

    private String imageUrl = "";

    String imageId = "";

    private String decryptedToken = "";

    public boolean autoLoggingIn = false; // 避免重复调用自动登录

    boolean skipAutoLogin = false;

    private boolean longTokenLogin = false;

    /**
     * On success this is handled like withToken: the SMS session result is saved and acknowledged,
     * and the flag is cleared.
     */
    boolean fallbackPending = false;

    // 是否已经发出未处理的认证请求,发出就为true，处理完就为false
    private boolean authInProgress = false;

    /** 标记是否为游客账号登录  */
    private boolean touristLoginFlag = false;

    /**
     * All presenters report here, so every reply flows back to this model. release sets it to
     * null.
     */
    private Handler resultHandler = new LoginResultHandler(this);

    /**
     * Receives only the reply from the check-update presenter.
     */
    private Handler updateHandler = new UpdateResultHandler(this);

    /**
     * Every token result, success or failure, resets this to 0.
     */
    int retryCount = 0;

    /**
     * Receives the result of the recommendation request made after a login.
     */
    Handler recommendHandler = new Handler(new RecommendCallback(this));

    /**
     * This is the context given to the first getInstance, init or getDefaultInstance call, or the
     * current activity if that context was null. It is kept for the life of the singleton.
     */
    Context context;

    SmsLoginHelper smsHelper;

    private Authenticate4Presenter authenticatePresenter; // 认证请求的Presenter

    /**
     * Building the authenticate presenter here, with resultHandler as its target, makes every
     * login route share one presenter. It also seeds userId from the stored configuration.
     */
    private LoginModel(Context ctx) {
        if (ctx == null) {
            context = CMActivity.getCurrentActivity();
        } else {
            context = ctx;
        }

        smsHelper = SmsLoginHelper.getInstance();

        authenticatePresenter = new Authenticate4Presenter(context, resultHandler);

        userId = AppConfig.getUserId();
    }

    /**
     * If true, this marks that an auto-login should be skipped. No method in this class reads the
     * flag.
     */
    public void setSkipAutoLogin(boolean skip) {
        skipAutoLogin = skip;
    }

    // 对外接口：登录用户名和密码.
    public void setCredentials(String urlEncodedUserId, String password) {
        // Only a non-empty id replaces the stored key, so passing null or "" keeps the previous
        // key while the password is still overwritten. The id is URL-encoded as UTF-8, so "a b@c"
        // is stored as "a+b%40c".
        try {
            if (urlEncodedUserId != null && !"".equals(urlEncodedUserId)) {
                dymPwdKey = URLEncoder.encode(urlEncodedUserId, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LoginModel.password = password;
    }

    public static String getDymPwdKey() {
        return dymPwdKey;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Copies the last persisted login type into the shared static field, so the next getLoginType
     * returns it without recomputing.
     */
    public void refreshLoginType() {
        loginType = AppConfig.getLastLoginType();
    }

    /**
     * Counts as a real user only when authenticated and the last stored type is neither visitor
     * (4) nor unset (-1). A tourist account that parseDate promoted to type 3 therefore counts as
     * a user.
     */
    public static boolean isUserLoggedIn() {
        return loggedIn && AppConfig.getLastLoginType() != 4 && AppConfig.getLastLoginType() != -1;
    }

    /**
     * Creates the singleton only once, but resets the WAP-attempt flag and re-initialises
     * LoginPreferences on every call.
     */
    public static void init(Context ctx) {
        Logger.d(TAG, "initLoginModel");
        if (instance == null) {
            instance = new LoginModel(ctx);
        }
        attemptingCmwapLogin = false;
        LoginPreferences.init(ctx);
    }

    /**
     * A message with arg1 equal to 0 means the user-info request succeeded. Any other value is
     * ignored. The UI updates run on LocalMainActivity's thread and are skipped when that activity
     * is absent.
     */
    void handleTokenInfo(Message msg) {
        if (msg.arg1 == 0) {
            Hashtable<String, String> hashtable = new Hashtable<String, String>();
            hashtable = UserInfoParser.getInstance().parseUserInfo((ResponseData) msg.obj);
            String textCodeRate = hashtable.get(DOWNLOAD_CODE_RATE);
            boolean isMonthlyRead = UserInfoState.getInstance() != null
                    && !"".equals(UserInfoState.getInstance().monthlyFlag)
                    && "true".equals(UserInfoState.getInstance().monthlyFlag);
            // Because && binds tighter than ||, the monthly state applies when the monthly flag is
            // "true", or when the order flag is non-empty and not "0". For example, order flag "1"
            // selects monthly, while "0" or "" with monthly flag "false" selects non-monthly.
            if (isMonthlyRead || !StringUtil.isEmpty(UserInfoParser.getInstance().getOrderFlag())
                    && !UserInfoParser.getInstance().getOrderFlag().equals("0")) {
                if (LocalMainActivity.getInstance() != null) {
                    LocalMainActivity.getInstance().runOnUiThread(new MonthlyStateRunnable(this));
                }
            } else {
                if (LocalMainActivity.getInstance() != null) {
                    LocalMainActivity.getInstance().runOnUiThread(new NonMonthlyStateRunnable(this));
                }
            }

            // A rate that is not numeric is caught and logged, and the stored rate stays
            // unchanged.
            if (textCodeRate != null) {
                try {
                    AppConfig.setDownloadCodeRate(Integer.parseInt(textCodeRate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                if (LocalMainActivity.getInstance() != null) {
                    LocalMainActivity.getInstance().runOnUiThread(new UserInfoUpdateRunnable(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String bindPayMsisdn = hashtable.get(BIND_PAY_MSISDN);
            // A missing value or "-1" means no bound payment number, so the stored number is
            // blanked and both bind flags are cleared.
            if (bindPayMsisdn != null && !bindPayMsisdn.equals("-1")) {
                Logger.info(TAG, "bindPayMsisdn = " + bindPayMsisdn);
                LoginPreferences.setPayMsisdn(bindPayMsisdn);
                AppConfig.setBindPayMsisdn(true);
                AppConfig.setBindPayFlag(true);
            } else {
                LoginPreferences.setPayMsisdn("");
                AppConfig.setBindPayMsisdn(false);
                AppConfig.setBindPayFlag(false);
            }
        }
    }

    /** 处理获取游客信息指令的结果 */
    void handleGetTouristInfo(String errorCode) {
        // Runs when the tourist-info request returns. Only error code "0", together with a stored
        // tourist account and password, leads to a tourist login through the saved callback
        // handler. Any other outcome opens the login screen.
        String account = LoginPreferences.getTouristAccount();
        String pwd = LoginPreferences.getTouristPwd();
        Logger.info(TAG, "handleGetTouristInfo, touristAccount = " + account);
        if (errorCode.equals("0") && !StringUtil.isEmpty(account) && !StringUtil.isEmpty(pwd)) {
            String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 22);
            String errorInfo = "LoginModel.handleGetTouristInfo() entered:tourist login with touristAccount="
                    + account;
            ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                    new ErrorInfo("Service", code, null), null, errorInfo);
            touristLogin(true, callbackHandler);
        } else {
            LocalMainActivity.getInstance().startLoginActivity();
        }
    }

    /**
     * Flag 0 means the acknowledgement was accepted. The pending file "smsDirectloginAck001.xml"
     * then becomes the main ack file and is reloaded. Flag -1 discards the pending file. Any other
     * flag only resets SmsAckManager.
     */
    void handleSmsFileResult(int flag) {
        smsAckPending = false;

        if (flag == 0) {
            SmsAckManager.reset();
            File file = new File(SmsAckManager.ackDir + "smsDirectloginAck001.xml");
            if (file.exists()) {
                file.renameTo(new File(SmsAckManager.ackDir + "smsDirectloginAck.xml"));
                SmsAckManager.reload();
            }
        } else if (flag == -1) {
            File file = new File(SmsAckManager.ackDir + "smsDirectloginAck001.xml");
            if (file.exists()) {
                file.delete();
                SmsAckManager.reload();
            }
        } else {
            SmsAckManager.reset();
        }
    }

    /**
     * Tells listeners that a recommendation request has finished, and passes the request id
     * through as "req_id".
     */
    void sendRecommendBroadcast(long reqId) {
        Intent intent = new Intent("GET_RECOMMENDMSG_SUCCESScom.solraren.client");
        intent.putExtra("req_id", reqId);
        context.sendBroadcast(intent);
    }

    /**
     * Reads the description keys requested by requestToken and picks how SMS login continues. Each
     * failure branch does one of two things. If LoginActivity is visible, it posts what=-2 to
     * callbackHandler, with arg1=-1 on most branches. Otherwise it falls back to visitorLogin with
     * tourist login allowed. Any exception, including a parse failure, takes the same fallback in
     * the catch block.
     */
    void handleGetDescription(String errorCode, ResponseData data) {
        try {
            if (errorCode.equals("0")) {
                if (data != null) {
                    DescriptionsParser DescriptionMaper = new DescriptionsParser();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> maps = (Map<String, Object>) DescriptionMaper.parse(data);
                    // A missing switch key counts as "1", meaning SMS login is on.
                    if (maps.get("pub_client_sms_switch") != null) {
                        smsSwitch = (String) maps.get("pub_client_sms_switch");
                    } else {
                        smsSwitch = "1";
                    }

                    if (smsSwitch != null && smsSwitch.equals("0")) {
                        if (LoginActivity.isVisible) {
                            Message message = Message.obtain();
                            message.what = -2;
                            callbackHandler.sendMessage(message);
                        } else {
                            Logger.trace(TAG, "smsSwitch is null visitorLogin()");
                            String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_SMS + 3);
                            ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                                    new ErrorInfo("Service", code, null), null, "smsSwitch is null");
                            visitorLogin(true, null, true);
                        }
                    } else {
                        String PUB_RESERVE_BC_PAGE_ID = (String) maps.get("pub_reserve_bc_page_id");

                        // The value is a series of brace groups, one per carrier, each holding
                        // "mode,address". Slots that are not filled keep the default "0,\"\"",
                        // whose mode 0 means no SMS login. The array has room for three groups. A
                        // fourth would write past it and the exception would take the catch
                        // fallback.
                        if (PUB_RESERVE_BC_PAGE_ID != null) {
                            // 每张卡的配置写在一对花括号里："模式,地址"
                            String[] urlArray = {"0,\"\"", "0,\"\"", "0,\"\""};
                            int j = 0;
                            int k = 0;
                            // Each closing brace copies the text after the last opening brace,
                            // trims the string to what follows, and restarts the scan. For
                            // example, "{1,p1}{0,p2}{2,p3}" gives urlArray = ["1,p1", "0,p2",
                            // "2,p3"].
                            for (int i = 0; i < PUB_RESERVE_BC_PAGE_ID.length(); i++) {
                                if (PUB_RESERVE_BC_PAGE_ID.charAt(i) == '{') {
                                    j = i;
                                }
                                if (PUB_RESERVE_BC_PAGE_ID.charAt(i) == '}') {
                                    urlArray[k] = PUB_RESERVE_BC_PAGE_ID.substring(j + 1, i);
                                    k++;
                                    PUB_RESERVE_BC_PAGE_ID = PUB_RESERVE_BC_PAGE_ID.substring(i + 1);
                                    i = 0;
                                }
                            }
                            // 判断手机卡类型，决定获取的指定请求地址
                            int cardType = SmsLoginHelper.getInstance().getSimType(null);
                            // SIM type 1 reads slot 0, type 3 reads slot 1 and type 2 reads slot
                            // 2. The first character is the mode digit, and the text from index 2
                            // on is the address. For "1,p1" the mode is 1 and the address is "p1".
                            // A mode of "0" for the current SIM falls through to the failure
                            // branch below.
                            if (cardType == 1 && !urlArray[0].substring(0, 1).equals("0")) {
                                SmsLoginHelper.defaultMode = Integer.parseInt(urlArray[0].substring(0, 1));
                                SmsLoginHelper.cmccPort = urlArray[0].substring(2);
                                startTokenRequest(SmsLoginHelper.defaultMode, 8);
                            } else if (cardType == 3 && !urlArray[1].substring(0, 1).equals("0")) {
                                SmsLoginHelper.sendState = Integer.parseInt(urlArray[1].substring(0, 1));
                                SmsLoginHelper.telecomPort = urlArray[1].substring(2);
                                startTokenRequest(SmsLoginHelper.sendState, 8);
                            } else if (cardType == 2 && !urlArray[2].substring(0, 1).equals("0")) {
                                SmsLoginHelper.receiveState = Integer.parseInt(urlArray[2].substring(0, 1));
                                SmsLoginHelper.unicomPort = urlArray[2].substring(2);
                                startTokenRequest(SmsLoginHelper.receiveState, 8);
                            } else {
                                // This branch covers an unknown SIM type and a carrier whose slot
                                // has mode 0.
                                String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_SMS + 3);
                                ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                                        new ErrorInfo("Service", code, null), null,
                                        "unknow simcard type or sms switch is closed");
                                if (LoginActivity.isVisible) {
                                    Message message = Message.obtain();
                                    message.what = -2;
                                    message.arg1 = -1;
                                    callbackHandler.sendMessage(message);
                                } else {
                                    Logger.trace(TAG, "unknow simcard type or sms switch is closed!");
                                    visitorLogin(true, null, true);
                                }
                            }

                        } else {
                            // Without the page-id key there is no per-carrier address, so SMS
                            // login cannot go on.
                            String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_SMS + 3);
                            ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                                    new ErrorInfo("Service", code, null), null,
                                    "unknow simcard type or sms switch is closed 01");
                            if (LoginActivity.isVisible) {
                                Message message = Message.obtain();
                                message.what = -2;
                                message.arg1 = -1;
                                callbackHandler.sendMessage(message);
                            } else {
                                Logger.trace(TAG, "unknow simcard type or sms switch is closed!");
                                visitorLogin(true, null, true);
                            }
                        }
                    }
                }
            } else {
                // A non-zero error code for the description request ends the SMS attempt and also
                // clears withToken.
                String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_SMS + 3);
                ErrorReporter.getInstance().report(DeviceInfo.getContext(),
                        new ErrorInfo("Service", code, null), null, "getdescription result is null");
                if (LoginActivity.isVisible) {
                    Message message = Message.obtain();
                    message.what = -2;
                    message.arg1 = -1;
                    callbackHandler.sendMessage(message);
                } else {
                    Logger.trace(TAG, "result is null visitorLogin()");
                    visitorLogin(true, null, true);
                }
                if (withToken) {
                    withToken = false;
                }
            }
        } catch (Exception e) {
            // This block catches parse errors, a missing key cast and index errors from the brace
            // parsing above.
            if (LoginActivity.isVisible) {
                Message message = Message.obtain();
                message.what = -2;
                callbackHandler.sendMessage(message);
            } else {
                Logger.trace(TAG, "handleGetDescription visitorLogin()");
                e.printStackTrace();
                visitorLogin(true, null, true);
            }
        }
    }

    /**
     * @param mode 0 表示该卡不走短信登录
     * @param requestType 请求token的标识
     */
    private void startTokenRequest(int mode, int requestType) {
        // Mode 0 sends the flow to a visitor login. For SIM types other than 2 and 3, a token is
        // requested at once, with a toast shown if the login screen is visible. For types 2 and 3,
        // once randomMode is 2 (which handleGetToken sets after a successful token) a charge
        // confirmation dialog is shown first, and the request is left to the dialog's listeners.
        if (mode == 0) {
            visitorLogin(true, null, true);
        } else {
            int type = SmsLoginHelper.getInstance().getSimType(null);
            if (type != 2 && type != 3) {
                if (LoginActivity.isVisible) {
                    Toast.makeText(context, com.solraren.client.R.string.wlan_mobile_sms_login_promt,
                            Toast.LENGTH_SHORT).show();
                }
                smsHelper.init(context);
                tokenRequestType = requestType;
                smsHelper.resetState();
                sendTokenRequest();
            } else if (SmsLoginHelper.randomMode == 2) {
                showSMSChargeAlertDialog(CMActivity.getCurrentActivity(), includeResponse, null);
                tokenRequestType = requestType;
            } else {
                smsHelper.init(context);
                tokenRequestType = requestType;
                smsHelper.resetState();
                sendTokenRequest();
            }
        }
    }

    /**
     * Builds the singleton on first use with the given context. Later calls ignore their argument.
     */
    public static LoginModel getInstance(Context context) {
        if (instance == null) {
            instance = new LoginModel(context);
        }
        return instance;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * The given id is used only when the stored configuration already holds a user id. If it holds
     * none, "00000" is written instead. The login methods call this before each request so the id
     * sent is a placeholder until parseDate stores the server's id.
     */
    public static void setUserId(String userId) {
        AppConfig.init(DeviceInfo.getContext());
        if (AppConfig.getUserId() == null) {
            LoginModel.userId = "00000";
        } else {
            LoginModel.userId = userId;
        }
        Logger.d(TAG, "ReaderPreferences.getUserID()=" + AppConfig.getUserId());
    }

    /**
     * Marks the running authentication as cancelled and allows a new auto-login. It does not clear
     * authInProgress, so the next login still waits for the outstanding reply.
     */
    public void cancelAuthenticate2() {
        cancelled = true;
        autoLoggingIn = false;
        Logger.d(TAG, "cancelAuthenticate()");
    }

    /**
     * app开始进行自动登陆，方法内进行相应分支处理
     *
     * @return 自动登录过程是否受理成功
     */
    public boolean autoLoginForStart2(boolean includeResponse, Handler handler) {
        // The method returns false when there is no network, an auto-login is already running, or
        // the last login type is unknown. A long-token start always returns true, because it
        // completes locally without a server round trip.
        boolean isLogin = true;
        // The check can clear the stored long token and reset the last type to 4 when the SIM has
        // changed, so the dispatch below may see a different last login type than before.
        if (isLongTokenLoginPossiable()) {
            longTokenLogin = true;
            String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 18);
            String errorInfo = "LoginModel.autoLoginForStart() entered:isLongTokenLogin:" + longTokenLogin
                    + ", lastLoginType:" + AppConfig.getLastLoginType();
            ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                    new ErrorInfo("Service", code, null), null, errorInfo);
            longTokenLogin(handler);
        } else {
            longTokenLogin = false;
            // 判断是否有网络，没有网络进入无网模式
            if (!NetworkState.getInstance().isConnected()) {
                // With no network the app goes into offline mode: the loading status becomes -1
                // and loading can be cancelled.
                LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingStatus(-1);
                LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingCancelable(true);
                isLogin = false;
            } else if (autoLoggingIn) {
                // A second call while an auto-login is running is refused rather than queued.
                isLogin = false;
            } else {
                autoLoggingIn = true;
                Logger.trace(TAG, "autoLoginForStart() lastLoginType:" + AppConfig.getLastLoginType()
                        + "loginType:" + getLoginType());
                if (CMActivity.getCurrentActivity() != null) {
                    String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 1);
                    String errorInfo = "LoginModel.autoLoginForStart() entered:lastLoginType:"
                            + AppConfig.getLastLoginType() + "loginType:" + getLoginType();
                    ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                            new ErrorInfo("Service", code, null), null, errorInfo);
                }
                cancelled = false;

                // A first login in this process always asks for the full response, whatever the
                // caller passed.
                if (!wasLoggedIn && !loggedIn) {
                    includeResponse = true;
                }
                if (handler != null) {
                    callbackHandler = handler;
                }
                int lastLoginType = AppConfig.getLastLoginType();
                int loginType = getLoginType();
                // The dispatch follows the last stored login type. A stored dynamic password
                // usually wins over the type's own route, for types 1 and 2 unconditionally and
                // for types -1, 4 and 3 only when dynamic login is enabled.
                switch (lastLoginType) {
                // If nothing is stored, or the last login was as a visitor, auto-login re-derives
                // the route unless dynamic login is enabled with a password.
                case -1:
                case 4:
                    if (AppConfig.isDynamicLoginEnabled() && AppConfig.getDynamicPassword() != null) {
                        dynamicPasswordLogin(includeResponse, handler);
                    } else {
                        autoLogin(includeResponse, handler);
                    }
                    break;
                // A WAP login is retried only if the current type is still WAP and the SIM is
                // ready. Otherwise getLoginType decides in autoLogin.
                case 1:
                    if (AppConfig.getDynamicPassword() != null) {
                        dynamicPasswordLogin(includeResponse, handler);
                    } else if (loginType == 1 && SmsLoginHelper.getInstance().isSimReady()) {
                        cmwapLogin(includeResponse, handler);
                    } else {
                        autoLogin(includeResponse, handler);
                    }
                    break;
                case 2:
                    if (AppConfig.getDynamicPassword() != null) {
                        dynamicPasswordLogin(includeResponse, handler);
                    } else {
                        doSmsDerectLogin(includeResponse, handler);
                    }
                    break;
                // A tourist account with a usable stored password logs in as a tourist. Otherwise
                // the remembered user name and password are loaded into the static fields and
                // used.
                case 3:
                    if (AppConfig.getDynamicPassword() != null && AppConfig.isDynamicLoginEnabled()) {
                        dynamicPasswordLogin(includeResponse, handler);
                    } else if (LoginPreferences.isGuestAccountFlag()
                            && !StringUtil.isEmpty(LoginPreferences.getTouristPwd())) {
                        touristLogin(includeResponse, handler);
                    } else {
                        AppConfig.setDynamicLoginEnabled(false);
                        getInstance(context).setCredentials(AppConfig.getUserName(), AppConfig.getPassword());

                        Logger.info(TAG, "DymPwdKey = " + dymPwdKey);
                        userPasswordLogin(includeResponse, handler, dymPwdKey, password);
                    }
                    break;
                // A third-party login reuses the stored third-party token.
                case 5:
                    tpAuthLogin(CMActivity.getCurrentActivity(), includeResponse, handler);
                    break;
                default:
                    isLogin = false;
                    break;
                }
            }
        }
        return isLogin;
    }

    /**
     * Account type "3" logs in with the bound phone number that parseDate stored, and other types
     * use the tourist account itself. Setting touristLoginFlag lets parseDate keep the tourist
     * credentials after success.
     */
    public void touristLogin(boolean includeResponse, Handler handler) {
        Logger.info(TAG, "TouristAccountType is " + LoginPreferences.getTouristAccountType());
        if ("3".equals(LoginPreferences.getTouristAccountType())) {
            setCredentials(LoginPreferences.getTouristBindAccount(), LoginPreferences.getTouristPwd());
        } else {
            setCredentials(LoginPreferences.getTouristAccount(), LoginPreferences.getTouristPwd());
        }

        LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingStatus(-1);
        LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingCancelable(true);

        touristLoginFlag = true;
        userPasswordLogin(includeResponse, handler, dymPwdKey, password);
    }

    /**
     * The long token is checked when the SIM is unchanged, or when the last type was not SIM-based
     * (1 or 2) and not a dynamic-password type 3. Otherwise the token, dynamic password, cookies
     * and session cookie are cleared and the last type is reset to visitor (4). The method returns
     * true only if a non-empty long token is stored.
     */
    private boolean isLongTokenLoginPossiable() {
        boolean isLongTokenLoginPossiable = false;
        int lastLoginType = AppConfig.getLastLoginType();
        Logger.info(TAG, "isLongTokenLoginPossiable, lastLoginType = " + lastLoginType);
        if (2 != lastLoginType && 1 != lastLoginType
                && (3 != lastLoginType || !AppConfig.isDynamicLoginEnabled())
                || !SmsLoginHelper.getInstance().isSimChanged()) {
            if (!"".equals(LoginPreferences.getLongToken(String.valueOf((int) (Math.random() * 9000.0) + 1000)))) {
                isLongTokenLoginPossiable = true;
            }
        } else {
            // 更换了sim卡，清除长令牌
            Logger.e(TAG, "Long token was clear !!!");
            String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 19);
            String errorInfo = "LoginModel.isLongTokenLoginPossiable() entered:checkIsim:"
                    + SmsLoginHelper.getInstance().isSimChanged() + ", lastLoginType:" + lastLoginType;
            ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                    new ErrorInfo("Service", code, null), null, errorInfo);

            LoginPreferences.setLongToken("");
            AppConfig.setDynamicPassword("");
            AppConfig.setDynamicLoginEnabled(false);
            CookieManager.getInstance().removeAllCookie();
            DeviceInfo.setCookie("");
            AppConfig.setLastLoginType(4);
        }
        return isLongTokenLoginPossiable;
    }

    /**
     * Restores a session from stored state without sending an authenticate request. The model is
     * marked logged in, the account is reported, post-login work starts if there is a network, and
     * what=1 with arg1=0 is posted at once. The stored credentials are then reloaded into the
     * static fields so that later re-logins have them.
     */
    private void longTokenLogin(Handler handler) {
        loggedIn = true;
        String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 11);
        String errorInfo = "LoginModel.longTokenLogin(),mLoginType:" + loginType;
        ErrorReporter.getInstance().setLoginType(String.valueOf(loginType));
        ErrorReporter.getInstance().setAccount(getReaderAccount());
        com.neusoft.track.g.d.b(getReaderAccount());
        EventReporter.setAccount(getReaderAccount());

        AppConfig.setUserChangedFlag(false);
        // Offline, only the loading status is set, and the post-login requests are skipped until
        // another login.
        if (!NetworkState.getInstance().isConnected()) {
            LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingStatus(-1);
            LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingCancelable(true);
        } else {
            afterLogin();
        }

        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = Integer.valueOf(0);
        if (handler != null) {
            callbackHandler = handler;
            handler.sendMessage(message);
            Logger.d(TAG, "send message to ui");
        }

        // The shared login type is taken from the last stored type because no server result sets
        // it on this path.
        setLoginType(AppConfig.getLastLoginType());
        if (AppConfig.getDynamicPassword() != null && AppConfig.isDynamicLoginEnabled()) {
            AppConfig.setDynamicLoginEnabled(true);
            String password = AppConfig.getDynamicPassword();
            setCredentials(AppConfig.getDynamicAccount(), password);
        } else if (LoginPreferences.isGuestAccountFlag() && !StringUtil.isEmpty(LoginPreferences.getTouristPwd())) {
            setCredentials(LoginPreferences.getTouristAccount(), LoginPreferences.getTouristPwd());
        } else {
            AppConfig.setDynamicLoginEnabled(false);
            setCredentials(AppConfig.getUserName(), AppConfig.getPassword());
        }
        longTokenLogin = false;
        ErrorReporter.getInstance().record(code, errorInfo);
    }

    /**
     * A dynamic password is trusted only while the SIM is ready and unchanged. After a SIM change
     * it is erased and the route is re-derived, and with no ready SIM the route is re-derived
     * without erasing it.
     */
    private void dynamicPasswordLogin(boolean includeResponse, Handler handler) {
        if (SmsLoginHelper.getInstance().isSimReady()) {
            if (SmsLoginHelper.getInstance().isSimChanged()) {
                AppConfig.setDynamicPassword(null);
                autoLogin(includeResponse, handler);
            } else {
                AppConfig.setDynamicLoginEnabled(true);
                String pwd = AppConfig.getDynamicPassword();
                Logger.info(TAG, "DymPwdKey = " + AppConfig.getDynamicAccount());
                userPasswordLogin(includeResponse, handler, AppConfig.getDynamicAccount(), pwd);
            }
        } else {
            autoLogin(includeResponse, handler);
        }
    }

    /**
     * The call is ignored while an authenticate request is outstanding and then returns false.
     * Offline, it posts what=5 with arg1=-1, and only when a callback handler is known. Otherwise
     * it dispatches on getLoginType, which may recompute the type from SIM and network, and
     * returns true for every known type.
     */
    public boolean autoLogin(boolean includeResponse, Handler handler) {
        boolean isAutoLogin = false;
        // 在处理过程中不做回应
        if (!authInProgress) {
            Logger.trace(TAG, "autoLogin() mIsAutoLoggingIn=" + autoLoggingIn);
            if (handler != null) {
                callbackHandler = handler;
            }

            if (!NetworkState.getInstance().isConnected() && callbackHandler != null) {
                Message message = Message.obtain();
                message.what = 5;
                message.arg1 = -1;
                callbackHandler.sendMessage(message);
                Logger.d(TAG, "send message to ui");
            } else {
                // Type -1 (offline) and any unknown type fall to the default branch. That branch
                // posts what=5 and releases the auto-login guard.
                switch (getLoginType()) {
                case 1:
                    cmwapLogin(includeResponse, handler);
                    break;
                case 2:
                    doSmsDerectLogin(includeResponse, handler);
                    break;
                case 3:
                    if (AppConfig.getDynamicPassword() != null && AppConfig.isDynamicLoginEnabled()) {
                        AppConfig.setDynamicLoginEnabled(true);
                        String pwd = AppConfig.getDynamicPassword();
                        userPasswordLogin(includeResponse, handler, AppConfig.getDynamicAccount(), pwd);
                        break;
                    }
                    if (LoginPreferences.isGuestAccountFlag()
                            && !StringUtil.isEmpty(LoginPreferences.getTouristPwd())) {
                        // A stored tourist password of "BadPaddingException" is treated as
                        // unusable. The type becomes visitor and fresh tourist credentials are
                        // requested, and that reply goes to handleGetTouristInfo.
                        if ("BadPaddingException".equals(LoginPreferences.getTouristPwd())) {
                            loginType = 4;
                            new GetTouristInfoPresenter(context, resultHandler).sendRequest();
                            break;
                        }
                        touristLogin(includeResponse, handler);
                        break;
                    }
                    // A tourist account without a remembered user name or password also requests
                    // new tourist credentials.
                    if (LoginPreferences.isGuestAccountFlag() && (StringUtil.isEmpty(AppConfig.getUserName())
                            || StringUtil.isEmpty(AppConfig.getPassword()))) {
                        loginType = 4;
                        new GetTouristInfoPresenter(context, resultHandler).sendRequest();
                        break;
                    }
                    AppConfig.setDynamicLoginEnabled(false);
                    getInstance(context).setCredentials(AppConfig.getUserName(), AppConfig.getPassword());
                    userPasswordLogin(includeResponse, handler, dymPwdKey, password);
                    break;
                case 4:
                    visitorLogin(includeResponse, handler, true);
                    break;
                case 5:
                    tpAuthLogin(CMActivity.getCurrentActivity(), includeResponse, handler);
                    break;
                default:
                    autoLoggingIn = false;
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(5);
                        Logger.d(TAG, "send message to ui");
                    }
                    return isAutoLogin;
                }
                isAutoLogin = true;
            }
        }
        return isAutoLogin;
    }

    /**
     * A type-1 SIM uses SMS on data or Wi-Fi and WAP on a WAP network. A type-1 SIM on any other
     * network, and SIM types outside 1 to 3, get a visitor login without trying tourist login.
     * Types 2 and 3 always take the SMS path.
     */
    private void doSmsDerectLogin(boolean includeResponse, Handler handler) {
        Logger.trace(TAG, "doSmsDerectLogin()includeResponse :" + includeResponse);
        int type = SmsLoginHelper.getInstance().getSimType(null);
        NetworkType netType = NetworkState.getInstance().getNetworkType();
        if (type != 2 && type != 3) {
            if (type == 1 && (netType == NetworkType.MOBILE_NET || netType == NetworkType.WIFI)) {
                smsDirectLogin(context, includeResponse, handler);
            } else if (type == 1 && netType == NetworkType.MOBILE_WAP) {
                cmwapLogin(includeResponse, handler);
            } else {
                visitorLogin(true, null, false);
            }
        } else {
            smsDirectLogin(context, includeResponse, handler);
        }
    }

    /**
     * The request carries no credentials and leaves identification to the network. The
     * authInProgress guard drops the call while another request is outstanding.
     */
    public void cmwapLogin(boolean includeResponse, Handler handler) {
        Logger.trace(TAG, "cmwapLogin()includeResponse :" + includeResponse);
        if (authInProgress) {
            return;
        }
        Analytics.startTimer("time_CMWAPLogin");
        authInProgress = true;

        // WAP登录时，更换过sim卡则清空令牌
        if (SmsLoginHelper.getInstance().isSimChanged()) {
            // After a SIM change the old SMS token belongs to another SIM, so it is blanked before
            // the helper state is reset.
            SmsLoginHelper.getInstance().setToken("");
            smsHelper.resetState();
        } else {
            smsHelper.resetState();
        }
        String errorCode = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 2);
        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errorCode, null), null,
                "LoginModel.cmwapLogin() entered");

        onEvent("rate_wapL_callWapL", "");
        Logger.trace("Alex", "CMWAP LoginModel onKVEventStart");
        onKVEventStart("time_wapLogin", "twl_wapLogin");

        loginType = 1;
        if (handler != null) {
            callbackHandler = handler;
        }

        cancelled = false;

        // Sends the placeholder id "00000" until the server returns the real id.
        setUserId("00000");

        // The client hash from ClientHashProvider goes into every authenticate bundle built in
        // this class.
        String hashtLst = new String(ClientHashProvider.getInstance().getClientHash());
        Bundle bundle = new Bundle();
        bundle.putString("clientHash", hashtLst);
        bundle.putBoolean("cataloglist", false);
        bundle.putBoolean("systembookmark", false);
        bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        bundle.putBoolean("includeResponse", includeResponse);
        bundle.putString("homeChannelID", "48");

        if (authenticatePresenter != null) {
            authenticatePresenter.sendRequest(bundle);
        }

        // Outside a WAP network this login is only a first attempt. Recording that lets
        // smsDirectLogin skip WAP on the next call, and lets dealError's 6000 handling fall back
        // to SMS.
        if (NetworkState.getInstance().getNetworkType() != NetworkType.MOBILE_WAP) {
            attemptingCmwapLogin = true;
            Logger.trace(TAG, "isAttemptingCmwapLogin = true");
        }
    }

    /**
     * On a mobile data network, a type-1 SIM tries WAP once first. Otherwise the flag is cleared,
     * and on data or Wi-Fi the method requires SMS to be available and the SEND_SMS permission to
     * be granted (0 is PERMISSION_GRANTED) before the type becomes 2. Without them it falls back
     * to a visitor login.
     */
    public void smsDirectLogin(Context context, boolean includeResponse, Handler handler) {
        Logger.trace(TAG, "smsDirectLogin()includeResponse :" + includeResponse);

        String errorCode = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 3);
        ErrorReporter.getInstance().report(this.context, new ErrorInfo("Service", errorCode, null), null,
                "LoginModel.smsDirectLogin() entered");
        onEvent("rate_mesDirL_cMesDL", "");

        Logger.trace("Alex", "SMS Login Model onKVEventStart");
        onKVEventStart("time_messgeDirectly", "tmd_messegeDirectly");

        NetworkState.getInstance();
        // 移动卡在GPRS网络下且之前没有尝试过CMWAP登录时，先尝试CMWAP登录
        if (SmsLoginHelper.getInstance().getSimType(null) == 1 && !attemptingCmwapLogin
                && NetworkState.getInstance().getNetworkType() == NetworkType.MOBILE_NET) {
            Logger.trace(TAG, "attemp cmwapLogin~");
            cmwapLogin(includeResponse, handler);
        } else {
            attemptingCmwapLogin = false;
            Logger.trace(TAG, "smsDirectLogin(): isAttemptingCmwapLogin = false");
            if (NetworkState.getInstance().getNetworkType() == NetworkType.MOBILE_NET
                    || NetworkState.getInstance().getNetworkType() == NetworkType.WIFI) {
                if (SmsLoginHelper.getInstance().isSmsUnavailable()) {
                    visitorLogin(includeResponse, null, true);
                    return;
                }
                if (this.context.checkCallingOrSelfPermission("android.permission.SEND_SMS") != 0) {
                    visitorLogin(includeResponse, null, true);
                    return;
                }
                // On other network types the login type is left for smsLogin, which sets it to 2
                // anyway.
                loginType = 2;
            }
            smsLogin(context, includeResponse, handler);
        }
    }

    /**
     * Besides reporting whether a user name and password are remembered, this loads them into
     * dymPwdKey and password as a side effect. getCurrentLoginType relies on this before choosing
     * type 3.
     */
    private boolean hasRecordedAccount() {
        boolean hasRecord = false;
        String pwd = AppConfig.getPassword();
        String type = AppConfig.getUserName();
        if (!StringUtil.isEmpty(type) && !StringUtil.isEmpty(pwd)) {
            try {
                dymPwdKey = URLEncoder.encode(type, "UTF-8");
                password = pwd;
                hasRecord = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return hasRecord;
    }

    /**
     * smsLoginPending is set here so that doAuthFailed can retry once.
     */
    public void smsLogin(Context context, boolean includeResponse, Handler handler) {
        loginType = 2;
        this.includeResponse = includeResponse;
        if (handler != null) {
            callbackHandler = handler;
        }

        smsLoginPending = true;
        // With an IMSI and a ready SIM, an existing token for the same SIM is used at once.
        // Otherwise a token is requested, through the description check first. Without a usable
        // SIM the visible login screen gets what=-2, and in the background the flow falls back to
        // a visitor login.
        if (SmsLoginHelper.getInstance().getImsi() != null && SmsLoginHelper.getInstance().isSimReady()) {
            if (!SmsLoginHelper.getInstance().getToken().equals("")
                    && !SmsLoginHelper.getInstance().isSimChanged()) {
                sendAuthenticateRequest();
                Logger.trace(TAG, "already have token and sms direct connect===");
            } else {
                requestToken(8, true);
            }
        } else if (LoginActivity.isVisible) {
            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(-2);
            }
        } else {
            visitorLogin(includeResponse, handler, true);
        }
    }

    /**
     * Builds the charge warning from the bookstore dialog layout, hides its checkbox row and wires
     * the confirm, cancel and dismiss listeners. Those listeners hold this model and receive
     * includeResponse and the handler.
     */
    private void showSMSChargeAlertDialog(Context context, boolean includeResponse, Handler handler) {
        Logger.trace("kim", "showSMSChargeAlertDialog()");
        ReaderDialog dialog = new ReaderDialog(context, 0, 2);
        View view = LayoutInflater.from(this.context).inflate(com.solraren.client.R.layout.bookstore_dialog, null);
        ((LinearLayout) view.findViewById(com.solraren.client.R.id.line_layout)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(com.solraren.client.R.id.TitleText))
                .setText(com.solraren.client.R.string.sms_charge_title);
        TextView messageView = (TextView) view.findViewById(com.solraren.client.R.id.DialogText);
        messageView.setTextColor(ColorUtil.getColor(com.solraren.client.R.color.content_text_color));
        messageView.setText(com.solraren.client.R.string.sms_charge_message);
        // 16 is Gravity.CENTER_VERTICAL.
        messageView.setGravity(16);
        ((RelativeLayout) view.findViewById(com.solraren.client.R.id.DialogLinearLayout_checkbox))
                .setVisibility(View.GONE);
        dialog.setCustomView(view);
        dialog.setPositiveButton(com.solraren.client.R.string.sms_charge_confirm,
                new SmsChargeConfirmListener(this, dialog));
        dialog.setNegativeButton(com.solraren.client.R.string.sms_charge_cancel,
                new SmsChargeCancelListener(this, dialog, includeResponse, handler));
        dialog.setOnCancelListener(new SmsChargeDialogCancelListener(this, includeResponse, handler));
        dialog.show();
    }

    /**
     * Sends the SMS direct authenticate request built from the stored encrypted token. The counter
     * from SmsLoginHelper goes both into the bundle and into createToken, so the server can check
     * the derived "stoken" against the same counter.
     */
    private void sendAuthenticateRequest() {
        if (authInProgress) {
            return;
        }
        Analytics.startTimer("time_SMDirectLogin_withoutToken");
        authInProgress = true;
        // In token mode the session info is marked with token flag "1" and its token is cleared
        // before sending.
        if (withToken) {
            SmsLoginManager.getInstance().getSessionInfo().setTokenFlag("1");
            SmsLoginManager.getInstance().getSessionInfo().setToken(null);
        }
        cancelled = false;
        setUserId("00000");
        String hashtLst = new String(ClientHashProvider.getInstance().getClientHash());
        int counter = SmsLoginHelper.getInstance().getCounter();
        // The token saved by handleGetToken is decrypted here, so this path needs a prior
        // successful token request.
        String token = AesCipherHelper.decryptWithPassword(AppConfig.getEncryptedToken(), "");
        Bundle bundle = new Bundle();
        bundle.putString("clientHash", hashtLst);
        bundle.putBoolean("cataloglist", false);
        bundle.putBoolean("systembookmark", false);
        bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        bundle.putBoolean("includeResponse", includeResponse);
        bundle.putString("homeChannelID", "48");
        bundle.putInt("counter", counter);
        bundle.putString("simsi", smsHelper.getSimsi());
        bundle.putString("random", AppConfig.getRandom());
        bundle.putString("stoken", SmsLoginHelper.getInstance().createToken(token, counter));
        if (authenticatePresenter != null) {
            authenticatePresenter.sendRequest(bundle);
        }
        Logger.trace(TAG, "sendAuthenticateRequest get parse Token");
    }

    /**
     * If a request is already outstanding, the call returns at once and clears touristLoginFlag,
     * so a dropped tourist attempt is not later read as a tourist login. Otherwise the password is
     * encrypted by encryptPassword and the account goes in the "x-obletec-msisdn" header of the
     * headers map.
     */
    public void userPasswordLogin(boolean includeResponse, Handler handler, String dymPwdKey,
            String password) {
        Logger.trace(TAG, "userPasswordLogin()includeResponse :" + includeResponse);
        // 如果在登陆状态，则不继续
        if (authInProgress) {
            touristLoginFlag = false;
            return;
        }
        Analytics.startTimer("time_usernameLogin");
        authInProgress = true;
        String errorCode = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 4);
        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", errorCode, null), null,
                "LoginModel.userPasswordLogin() entered");

        Logger.trace("Alex", "USER Login Model onKVEventStart");
        onKVEventStart("time_userNameLogin", "tunl_userNameLogin");
        onEvent("rate_usLog_callUsLo", "");

        if (handler != null) {
            callbackHandler = handler;
        }

        loginType = 3;
        cancelled = false;

        setUserId("00000");

        String hashtLst = new String(ClientHashProvider.getInstance().getClientHash());

        // If encryption fails this is null, and the bundle carries a null password.
        String passwordCiphered = encryptPassword(password);
        Bundle bundle = new Bundle();
        bundle.putString("clientHash", hashtLst);
        bundle.putBoolean("cataloglist", false);
        bundle.putBoolean("systembookmark", false);
        bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        bundle.putBoolean("includeResponse", includeResponse);
        bundle.putString("password", passwordCiphered);
        bundle.putString("homeChannelID", "48");

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", dymPwdKey);
        bundle.putSerializable("hesders", headers);

        if (authenticatePresenter != null) {
            authenticatePresenter.sendRequest(bundle);
        }
        Logger.d("m", "showReAuthenticateDialog LOGIN_TYPE_USER_PASSWORD");
    }

    /**
     * The request carries the stored third-party token, both processed by buildTokenNoCounter in
     * the bundle and raw in the "tpToken" header. When parseDate has stored a third-party pay
     * token, the request also adds "simsi", a counter-based "stoken" and a "tokenId" header.
     */
    public void tpAuthLogin(Context context, boolean includeResponse, Handler handler) {
        Logger.trace(TAG, "TpAuthLogin()includeResponse :" + includeResponse);
        // 如果在登陆状态，则不继续
        if (authInProgress) {
            return;
        }
        authInProgress = true;

        String eventID = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 5);
        ErrorReporter.getInstance().report(this.context, new ErrorInfo("Service", eventID, null), null,
                "LoginModel.TpAuthLogin() entered");

        // Third-party type 1 and type 2 each log their own call event, and other types log none.
        int thirdPartyType = AppConfig.getThirdPartyType();
        if (thirdPartyType == 1) {
            onEvent("rate_qqLog_callQQLo", "");
        } else if (thirdPartyType == 2) {
            onEvent("rate_sinaL_calSinaL", "");
        }

        if (handler != null) {
            callbackHandler = handler;
        }

        loginType = 5;
        cancelled = false;
        setUserId("00000");

        String hashtLst = new String(ClientHashProvider.getInstance().getClientHash());
        int counter = SmsLoginHelper.getInstance().getCounter();

        Bundle bundle = new Bundle();
        bundle.putString("clientHash", hashtLst);
        bundle.putBoolean("cataloglist", false);
        bundle.putBoolean("systembookmark", false);
        bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
        bundle.putBoolean("includeResponse", includeResponse);
        bundle.putInt("counter", counter);
        bundle.putString("homeChannelID", "48");
        bundle.putString("tpAuthToken",
                SmsLoginHelper.getInstance().buildTokenNoCounter(AppConfig.getThirdPartyToken()));
        String tokenTp = LoginPreferences.getPayTokenThirdParty();
        Logger.info(TAG, "get getPayTokenTp");
        if (!tokenTp.equals("")) {
            bundle.putString("simsi", SmsLoginHelper.getInstance().getSimsi());
            bundle.putString("stoken", SmsLoginHelper.getInstance().createToken(tokenTp, counter));
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("tpToken", AppConfig.getThirdPartyToken());
        if (!tokenTp.equals("")) {
            headers.put("tokenId", tokenTp);
        }
        bundle.putSerializable("hesders", headers);

        if (authenticatePresenter != null) {
            authenticatePresenter.sendRequest(bundle);
        }
    }

    /**
     * 游客登录
     */
    public void visitorLogin(boolean includeResponse, Handler handler, boolean tryTouristLogin) {
        // A first-ever launch, with tourist login allowed and the tourist feature on, fetches
        // tourist credentials instead of logging in as a visitor. That step needs both IMSI and
        // IMEI, and without them the login screen opens. This branch does not check
        // authInProgress. Every other case sends a guarded visitor authenticate request with the
        // id "00001".
        Logger.info(TAG, "visitorLogin tryTouristLogin = " + tryTouristLogin + ", last login type = "
                + AppConfig.getLastLoginType());
        if (tryTouristLogin && -1 == AppConfig.getLastLoginType() && DeviceInfo.isTouristEnabled()) {
            String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 20);
            String errorInfo = "LoginModel.visitorLogin() entered:IMSI=" + SmsLoginHelper.getInstance().getImsi()
                    + ", IMEI=" + DeviceInfo.getImei();
            ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                    new ErrorInfo("Service", code, null), null, errorInfo);

            loginType = 4;
            if (!StringUtil.isEmpty(SmsLoginHelper.getInstance().getImsi())
                    && !StringUtil.isEmpty(DeviceInfo.getImei())) {
                String code1 = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 21);
                ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                        new ErrorInfo("Service", code1, null), null,
                        "LoginModel.visitorLogin() entered:getTouristInfo send.");
                new GetTouristInfoPresenter(context, resultHandler).sendRequest();
            } else {
                LocalMainActivity.getInstance().startLoginActivity();
            }
        } else if (!authInProgress) {
            authInProgress = true;
            String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 6);
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null,
                    "LoginModel.visitorLogin() entered");
            if (handler != null) {
                callbackHandler = handler;
            }
            loginType = 4;
            cancelled = false;

            setUserId("00001");

            String hashtLst = new String(ClientHashProvider.getInstance().getClientHash());

            Bundle bundle = new Bundle();
            bundle.putString("clientHash", hashtLst);
            bundle.putBoolean("cataloglist", false);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", AppConfig.getCatalogTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putString("homeChannelID", "48");

            if (authenticatePresenter != null) {
                authenticatePresenter.sendRequest(bundle);
            }
        }
    }

    /**
     * The password is encrypted with a 16-byte MD5 digest of the app version joined to the device
     * code, so a value stored on one device or app version will not decrypt with another's key. A
     * null argument uses the stored static password. Any failure is logged and the method returns
     * null.
     */
    public String encryptPassword(String rawPasswd) {
        if (rawPasswd == null) {
            rawPasswd = password;
        }
        String pwdStr = DeviceInfo.getVersion() + DeviceInfo.getDeviceCode();
        String encryptPasswd = null;
        try {
            encryptPasswd = AesCipherHelper.encrypt(rawPasswd,
                    MessageDigest.getInstance("MD5").digest(pwdStr.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptPasswd;
    }

    /**
     * Writes the shared static type directly and bypasses the recomputation in getLoginType.
     */
    public void setLoginType(int loginType) {
        Logger.trace("kim", "setLoginType:" + loginType);
        LoginModel.loginType = loginType;
    }

    /**
     * 获取当前的登录类型，未确定时根据手机卡和网络类型计算
     */
    public int getLoginType() {
        // Recomputes from SIM and network only when the type is undetermined (-1 or 0). A tourist
        // whose stored password is "BadPaddingException" and who lacks an IMSI or IMEI is
        // downgraded to visitor (4), and the visitor type clears the stored login parameter.
        if (loginType <= 0) {
            loginType = getCurrentLoginType();
        }

        if (loginType == 3 && LoginPreferences.isGuestAccountFlag()
                && "BadPaddingException".equals(LoginPreferences.getTouristPwd())
                && (StringUtil.isEmpty(SmsLoginHelper.getInstance().getImsi())
                        || StringUtil.isEmpty(DeviceInfo.getImei()))) {
            loginType = 4;
        }

        if (loginType == 4) {
            DeviceInfo.setLoginParam("");
        }

        Logger.trace(TAG, "getLoginType:" + loginType);
        return loginType;
    }

    /**
     * 根据手机卡类型、网络类型获取当前登录类型
     */
    public int getCurrentLoginType() {
        // Returns -1 offline without storing it, so the next call recomputes. Remembered
        // credentials give 3. Otherwise the SIM type decides: 0 gives 4; 1 gives 1 on a WAP
        // network, 2 on data or Wi-Fi and 4 otherwise; 2 and 3 give 2 only with a ready SIM and
        // SEND_SMS granted. Online results are stored in the static field.
        int loginType = 3;
        if (!NetworkState.getInstance().isConnected()) {
            Logger.trace("Kim", "getCurrentLoginType Network did not connect-1");
            loginType = -1; // -1表示直接进行无网登录
        } else {
            // hasRecordedAccount also loads the remembered credentials into the static fields, so
            // type 3 can be used at once.
            if (AppConfig.isRememberPassword() && hasRecordedAccount()) {
                LoginModel.loginType = 3;
                Logger.trace("Kim", "getCurrentLoginType record user name/password 3");
            } else {
                switch (SmsLoginHelper.getInstance().getSimType(null)) {
                case 0:
                    loginType = 4;
                    break;
                case 1:
                    if (NetworkState.getInstance().getNetworkType() == NetworkType.MOBILE_WAP) {
                        loginType = 1;
                    } else if (NetworkState.getInstance().getNetworkType() == NetworkType.MOBILE_NET
                            || NetworkState.getInstance().getNetworkType() == NetworkType.WIFI) {
                        loginType = 2;
                    } else {
                        loginType = 4;
                    }
                    break;
                case 2:
                case 3:
                    if (context != null && SmsLoginHelper.getInstance().isSimReady()
                            && context.checkCallingOrSelfPermission("android.permission.SEND_SMS") == 0) {
                        loginType = 2;
                    } else {
                        loginType = 4;
                    }
                    break;
                default:
                    loginType = 4;
                    break;
                }
            }
            Logger.trace("LoginModel", "getCurrentLoginType " + loginType);
            LoginModel.loginType = loginType;
        }
        return loginType;
    }

    /**
     * Until SmsLoginHelper reports that the description check has been done, a descriptions
     * request for the SMS token switch, SMS switch and carrier page ids is sent first with
     * login-type header "4", and its reply arrives on resultHandler. After that, or when no dialog
     * is wanted, the token is requested directly. The type argument is not read here.
     */
    private void requestToken(int type, boolean isShowDialog) {
        Logger.d(TAG, "requestToken checkSimState");
        if (!smsHelper.isDescriptionChecked() && isShowDialog) {
            Bundle bundle = new Bundle();
            descriptionsPresenter = new DescriptionsPresenter(context, resultHandler);

            ArrayList<String> keys = new ArrayList<String>();
            keys.add("pub_client_smstoken_switch");
            keys.add("pub_client_sms_switch");
            keys.add("pub_reserve_bc_page_id");
            bundle.putStringArrayList("keys", keys);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-login-type", "4");
            bundle.putSerializable("headers", headers);
            descriptionsPresenter.sendRequest(bundle);
        } else {
            tokenRequestType = 4;
            sendTokenRequest();
            Logger.d(TAG, " send get Token request");
        }
    }

    public void sendTokenRequest() {
        if (tokenPresenter == null) {
            tokenPresenter = new GetTokenPresenter(context, resultHandler);
        }
        // Each call replaces pollHandler with a new TokenPollHandler on the main looper and starts
        // it with message 0. tokenPresenter is created once and reused.
        pollHandler = new TokenPollHandler(this, Looper.getMainLooper());
        pollHandler.sendEmptyMessage(0);
    }

    /**
     * Each report names the carrier event after the SIM type: 1, 2 or 3. Other SIM types report
     * nothing. The helper methods below use the same mapping for success and result events.
     */
    final void reportTokenRequest() {
        if (1 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "cmcc_register_SMDirect_requestToken");
        } else if (2 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "unicom_register_SMDirect_requestToken");
        } else if (3 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "telecom_register_SMDirect_requestToken");
        }
    }

    private void reportTokenRequestSuccess() {
        if (1 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "cmcc_register_SMDirect_requestToken_success");
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_cmcc_register_SMDirect_requestToken_success", "true");
        } else if (2 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "unicom_register_SMDirect_requestToken_success");
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_unicom_register_SMDirect_requestToken_success", "true");
        } else if (3 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "telecom_register_SMDirect_requestToken_success");
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_telecom_register_SMDirect_requestToken_success", "true");
        }
    }

    private void reportSmsLoginSuccess() {
        if (1 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "cmcc_register_SMDirect_login_success");
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_cmcc_register_SMDirect_login_success", "true");
        } else if (2 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "unicom_register_SMDirect_login_success");
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_unicom_register_SMDirect_login_success", "true");
        } else if (3 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEvent(DeviceInfo.getContext(), "telecom_register_SMDirect_login_success");
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_telecom_register_SMDirect_login_success", "true");
        }
    }

    private void reportTokenRequestResult(String result) {
        if (1 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_cmcc_register_SMDirect_requestToken_success", result);
        } else if (2 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_unicom_register_SMDirect_requestToken_success", result);
        } else if (3 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_telecom_register_SMDirect_requestToken_success", result);
        }
    }

    private void reportSmsLoginResult(String result) {
        if (1 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_cmcc_register_SMDirect_login_success", result);
        } else if (2 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_unicom_register_SMDirect_login_success", result);
        } else if (3 == SmsLoginHelper.getInstance().getSimType(null)) {
            Analytics.onEventValue(DeviceInfo.getContext(),
                    "successRate_telecom_register_SMDirect_login_success", result);
        }
    }

    /**
     * On success the token is saved encrypted in AppConfig, decrypted into decryptedToken for
     * getToken, and SMS authentication starts if the current type is 2. On failure token mode is
     * ended and the failed session is saved for acknowledgement, the UI gets what=-2 with the
     * code, and a visitor login follows.
     */
    void handleGetToken(String errorCode, ResponseData data) {
        smsHelper.onTokenResponse();
        TokenParser tokenParser = new TokenParser();
        if (errorCode.equals("0")) {
            SmsLoginManager.getInstance().getStateInfo().setState("0");
            SmsLoginManager.getInstance().getStateInfo().setResultCode("0");
            reportTokenRequestSuccess();
            retryCount = 0;
            // Once a token has been obtained, later token requests for SIM types 2 and 3 go
            // through the charge dialog in startTokenRequest.
            SmsLoginHelper.randomMode = 2;
            String token = tokenParser.parse(data);
            SmsLoginHelper.getInstance().setToken(token);
            SmsLoginHelper.getInstance().setRetryCount(0);
            AppConfig.setEncryptedToken(SmsLoginHelper.getInstance().getToken());
            Logger.trace(TAG, "save token");
            decryptedToken = AesCipherHelper.decryptWithPassword(token, "");
            Logger.trace(TAG, "decrypt Token");
            Logger.info("stoken", "encodeToken updated");
            // getLoginType may recompute the type, so a token that arrives after the type changed
            // away from 2 is only stored.
            if (getLoginType() == 2) {
                sendAuthenticateRequest();
                Logger.trace(TAG, " get token sucess,sms login.");
            }
            onEvent("rate_messDL_getTokS", "");
        } else {
            String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 10);
            String errorInfo = "get token failed because of network error! " + errorCode;
            ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null, errorInfo);
            retryCount = 0;
            if (withToken) {
                withToken = false;
                SmsLoginManager.getInstance().getStateInfo().setState("1");
                SmsLoginManager.getInstance().getStateInfo().setResultCode(errorCode);
                SmsLoginManager.getInstance().getSessionInfo().setTokenFlag("0");
                SmsLoginManager.getInstance().getSessionInfo().setToken(null);
                withToken = false;
                fallbackPending = false;
                SmsLoginManager.getInstance().getSessionInfo().setState("1");
                SmsLoginManager.getInstance().getSessionInfo().setResultCode(errorCode);
                SmsAckManager.save();
            }
            if (callbackHandler != null) {
                retryCount = 0;
                Message message = Message.obtain();
                message.what = -2;
                // The error code is parsed as an integer, so it must be numeric text.
                message.arg1 = Integer.valueOf(errorCode);
                callbackHandler.sendMessage(message);
            }
            visitorLogin(true, null, true);
            reportTokenRequestResult(errorCode);
        }
    }

    /**
     * Every authenticate reply ends here. The guards are released first so a retry inside the
     * failure handling can send a new request. The persisted need-login flag is saved and forced
     * true until doAuthSucess clears it. The response file is deleted after both branches return,
     * so anything that reads it must do so inside them.
     */
    void handleAuthenticateResult(String errorCode, String responsePath) {
        autoLoggingIn = false;
        authInProgress = false;
        if (cancelled) {
            cancelled = false;
        }
        // The earlier state is kept so that a failed re-login restores it below.
        wasLoggedIn = loggedIn;
        loggedIn = false;
        savedNeedLogin = AppConfig.isNeedLogin();
        AppConfig.setNeedLogin(true);
        if (errorCode.equals("0")) {
            reportLoginTime();
            reportLoginResult("true");
            if (loginType == 2) {
                reportSmsLoginSuccess();
            }
            // Precedence makes this (type 2 and token mode) or fallbackPending. Either case
            // records a successful SMS session and sends the acknowledgement, whose result comes
            // back through handleSmsFileResult.
            if (loginType == 2 && withToken || fallbackPending) {
                withToken = false;
                fallbackPending = false;
                SmsLoginManager.getInstance().getSessionInfo().setLoginType(Integer.toString(loginType));
                SmsLoginManager.getInstance().getSessionInfo().setMessage("");
                SmsLoginManager.getInstance().getSessionInfo().setState("0");
                SmsLoginManager.getInstance().getSessionInfo().setResultCode("0");
                SmsAckManager.save();
                smsAckPending = true;
                SmsAckManager.send(context, resultHandler);
            }
            doAuthSucess(errorCode, responsePath);
        } else {
            // Result analytics run before doAuthFailed, which may start another login and change
            // loginType.
            reportSmsLoginResult(errorCode);
            loggedIn = wasLoggedIn;
            reportLoginResult(errorCode);
            touristLoginFlag = false;
            doAuthFailed(errorCode, responsePath);
            if (loginType == 2 && withToken) {
                withToken = false;
                SmsLoginManager.getInstance().getSessionInfo().setState("1");
                SmsLoginManager.getInstance().getSessionInfo().setResultCode(errorCode);
                SmsAckManager.save();
                // A failed SMS login in token mode is always saved, but an acknowledgement is sent
                // only when the code is not "-1".
                if (!errorCode.equals("-1")) {
                    smsAckPending = true;
                    SmsAckManager.send(context, resultHandler);
                }
            }
        }
        HttpUtils.deleteFile(responsePath);
    }

    /**
     * Each timer stopped here matches one started by the login methods. Type 5 has no timer.
     */
    private void reportLoginTime() {
        if (loginType == 1) {
            Analytics.endTimer(context, "time_CMWAPLogin", (Map) null);
        } else if (loginType == 2) {
            if (withToken) {
                Analytics.endTimer(context, "time_SMDirectLogin_withToken", (Map) null);
            } else {
                Analytics.endTimer(context, "time_SMDirectLogin_withoutToken", (Map) null);
            }
        } else if (loginType == 3) {
            Analytics.endTimer(context, "time_usernameLogin", (Map) null);
        } else if (loginType == 5) {
        }
    }

    /**
     * Records the result under the metric for the current type, splitting SMS by token mode.
     * Visitor and third-party results are not recorded.
     */
    private void reportLoginResult(String result) {
        if (loginType == 1) {
            Analytics.onEventValue(context, "successRate_CMWAPLogin", result);
        } else if (loginType == 2) {
            if (withToken) {
                Analytics.onEventValue(context, "successRate_SMDirectLogin_withToken", result);
            } else {
                Analytics.onEventValue(context, "successRate_SMDirectLogin_withoutToken", result);
            }
        } else if (loginType == 3) {
            Analytics.onEventValue(context, "successRate_usernameLogin", result);
        } else if (loginType == 5) {
        }
    }

    /**
     * Resends the pending SMS acknowledgement. Its outcome returns on resultHandler.
     */
    public void sendSmsAck() {
        SmsAckManager.send(context, resultHandler);
    }

    /**
     * Applies a successful authentication. It stores the type, parses the response file into page,
     * account and user data, checks for app updates, promotes tourist accounts, runs post-login
     * work and finally posts a message to the UI. message.what is 1 for a normal login and 2 or 3
     * for a mandatory or optional update, and arg1 carries the numeric code.
     */
    private void doAuthSucess(String errorCode, String responsePath) {
        Logger.info(TAG, "Authenticate success");
        String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 11);
        String errorInfo = "LoginModel.doAuthSucess(),mLoginType:" + loginType;
        ErrorReporter.getInstance().setLoginType(String.valueOf(loginType));
        DeviceInfo.onAuthenticated();
        loggedIn = true;
        UserInfoState.getInstance().authRequired = false;
        // A change of login type invalidates the web cookies from the previous session.
        if (loginType != AppConfig.getLastLoginType()) {
            CookieManager.getInstance().removeAllCookie();
            DeviceInfo.setCookie("");
        }
        AppConfig.setLastLoginType(loginType);
        if (loginType == 2 || loginType == 1) {
            AppConfig.setAccountLogin(false);
            AppConfig.commit();
            if (loginType == 1) {
                attemptingCmwapLogin = false;
                Logger.trace(TAG, "doAuthSucess(): isAttemptingCmwapLogin = false");
            }
        }
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = Integer.valueOf(errorCode);
        if (responsePath != null) {
            printXmlPackage(responsePath);
            if (new File(responsePath).exists()) {
                this.authParser = new AuthenticateXmlParser(context, responsePath);
                // A SIM-based success while a dynamic password is stored is replaced by a user
                // name and password login. The method returns before the callback message and the
                // flag resets below, so the UI learns the outcome only from that second
                // authentication.
                if ((loginType == 1 || loginType == 2) && !StringUtil.isEmpty(AppConfig.getDynamicPassword())) {
                    Logger.info(TAG, "doAuthSucess, change login type to user_password for stoken issue of platform.");
                    dynamicPasswordLogin(true, null);
                    return;
                }
                parseDate();
                // Runs after parseDate, because both read the parser built just above.
                int loginResult = handleGetAuthenticate(errorCode);
                if (loginResult != 1) {
                    message.what = loginResult;
                }
                if (!isUserLoggedIn()) {
                    EventTracker.getInstance().reset();
                    ErrorReporter.getInstance().clearUser();
                } else {
                    String currentUserId = AppConfig.getUserId();
                    AppConfig.getUserName();
                    ErrorReporter.getInstance().setUserId(currentUserId);
                }
                ErrorReporter.getInstance().setUserId("");
                onEvent("login_sucess", "ls_login_sucess");
                if (!isUserLoggedIn()) {
                    onEvent("login_visitorLogin", "");
                }
                if (EventTracker.enabled) {
                    if (getInstance(context).getLoginType() == 1) {
                        onEvent("rate_wapL_wapLogSu", "");
                        onKVEventEnd("time_wapLogin", "twl_wapLogin");
                    } else if (getInstance(context).getLoginType() == 2) {
                        onEvent("rate_mesDirL_mesDSu", "");
                        onKVEventEnd("time_messgeDirectly", "tmd_messegeDirectly");
                    } else if (getInstance(context).getLoginType() == 3) {
                        onEvent("rate_usLog_usLoSuc", "");
                        onKVEventEnd("time_userNameLogin", "tunl_userNameLogin");
                    } else if (getInstance(context).getLoginType() == 5) {
                        int thirdPartyType = AppConfig.getThirdPartyType();
                        if (thirdPartyType == 1) {
                            onEvent("rate_qqLog_qqLogSuc", "");
                        } else if (thirdPartyType == 2) {
                            onEvent("rate_sinaL_sinaLogS", "");
                        }
                    } else {
                        Logger.info(TAG, "login sucess type");
                    }
                }
                if (loginResult != 2) {
                    // A visitor that the server answered with a tourist account (name starting
                    // with "6") is promoted to type 3. From then on auto-login follows the tourist
                    // path and isUserLoggedIn returns true.
                    if (loginType == 4 && AuthenticateXmlParser.getInstance().getAccountName().startsWith("6")) {
                        Logger.info(TAG, "doAuthSucess, getTouristAccount = " + LoginPreferences.getTouristAccount());
                        loginType = 3;
                        AppConfig.setLastLoginType(loginType);
                        code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 23);
                        errorInfo = "LoginModel.doAuthSucess() entered:tourist account create, touristAccount="
                                + LoginPreferences.getTouristAccount();
                        ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                                new ErrorInfo("Service", code, null), null, errorInfo);
                    }
                    afterLogin();
                    try {
                        // If extraArg has been set, it is passed to the UI as arg2. A non-numeric
                        // value is logged and ignored.
                        if (extraArg != null) {
                            message.arg2 = Integer.parseInt(extraArg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a mandatory update post-login work is skipped. Only the current version
                    // is recorded, and loggedIn and need-login were already reset by
                    // handleGetAuthenticate.
                    AppConfig.setCurrentVersion(DeviceInfo.getVersion());
                    AppConfig.commit();
                }
                LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).refreshUserState();
            }
        }
        ErrorReporter.getInstance().record(code, errorInfo);
        Logger.d("", "Authences success");
        // These resets also run when the response file is missing. In that case the UI still gets
        // what=1, without parsed account data.
        AppConfig.setAuthPending(false);
        AppConfig.setNeedLogin(false);
        AppConfig.setBindPayMsisdn(false);
        touristLoginFlag = false;
        LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingStatus(1);
        LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingCancelable(true);
        if (callbackHandler != null) {
            callbackHandler.sendMessage(message);
            Logger.d(TAG, "send message to ui");
        }
    }

    /**
     * Only in debug builds, echoes the response file line by line to the log. A missing file or a
     * read error is only logged.
     */
    private void printXmlPackage(String path) {
        if (Logger.isDebug) {
            try {
                File file = new File(path);
                if (file.isFile() && file.exists()) {
                    InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        Logger.info("xmlPackage", line);
                    }
                    reader.close();
                    return;
                }
                Logger.info("xmlPackage", "\u627e\u4e0d\u5230\u6307\u5b9a\u7684\u6587\u4ef6");
            } catch (Exception e) {
                Logger.info("xmlPackage", "\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u51fa\u9519");
                e.printStackTrace();
            }
        }
    }

    /**
     * Codes 9002 to 9004 are retried. For a third-party login the stored token is tried again, or
     * a visitor login is made. For a pending SMS login, 9004 resends with the current token, while
     * 9002 and 9003 blank the token and request a new one. Code 9011 clears the user state and
     * either posts what=5 on the login screen or opens it with "tpTokenExpired". Every other code
     * goes to dealError.
     */
    private void doAuthFailed(String errorCode, String responsePath) {
        String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 15);
        String errorInfo = "LoginModel.doAuthFailed() ok.mLoginType:" + loginType + ",result= " + errorCode;
        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null, errorInfo);
        if (!errorCode.equals("9002") && !errorCode.equals("9003") && !errorCode.equals("9004")) {
            if (errorCode.equals("9011")) {
                LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).clearUserState();
                LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingStatus(-1);
                if (CMActivity.getCurrentActivity() instanceof LoginActivity) {
                    if (callbackHandler != null) {
                        Message message = Message.obtain();
                        message.what = 5;
                        message.arg1 = Integer.valueOf(errorCode);
                        callbackHandler.sendMessage(message);
                        Logger.d(TAG, "send message to ui");
                    }
                } else {
                    Intent intent = new Intent(CMActivity.getCurrentActivity(), LoginActivity.class);
                    intent.putExtra("tpTokenExpired", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CMActivity.getCurrentActivity().startActivity(intent);
                }
            } else {
                onLoginFailedEvent("login_failed", "lg_login_failed", errorCode);
                dealError(errorCode);
            }
        } else {
            onLoginFailedEvent("login_failed", "lg_login_failed", errorCode);
            if (loginType == 5) {
                if (AppConfig.getThirdPartyToken() != null) {
                    // The retry passes resultHandler as the callback, so its result message goes
                    // to resultHandler rather than to the UI handler.
                    tpAuthLogin(CMActivity.getCurrentActivity(), false, resultHandler);
                } else {
                    visitorLogin(true, resultHandler, true);
                }
            } else if (getLoginType() == 2 && smsLoginPending) {
                // A retry happens only while smsLoginPending is set, and each branch clears it
                // first so that a second failure is not retried again.
                if (errorCode.equals("9004")) {
                    smsLoginPending = false;
                    sendAuthenticateRequest();
                } else if (errorCode.equals("9002") || errorCode.equals("9003")) {
                    smsLoginPending = false;
                    SmsLoginHelper.getInstance().setToken("");
                    requestToken(8, true);
                }
            }
        }
    }

    /**
     * The result returns on resultHandler. downloadLoginPageImage reads this presenter, so it must
     * run after this request has been answered.
     */
    private void requestLoginPage() {
        loginPagePresenter = new LoginPagePresenter(context, resultHandler);
        loginPagePresenter.sendRequest();
    }

    final void downloadLoginPageImage() {
        imageUrl = loginPagePresenter.image;
        imageId = loginPagePresenter.imageId;
        String loginImageId = AppConfig.getLoginImageId();

        // The image is downloaded only when the server's image id differs from the stored one and
        // an image URL is present, so an unchanged page image is never fetched twice.
        if (imageId != null && !imageId.equals(loginImageId) && !"".equals(imageUrl)) {
            DownloadTask mLoginPageImg = new DownloadTask(context,
                    resultHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            Bundle bundle = new Bundle();
            bundle.putString("url", imageUrl);
            mLoginPageImg.sendRequest(bundle);
        }
    }

    /**
     * @return 1 正常登录，2 强制升级，3 可选升级
     */
    private int handleGetAuthenticate(String errorCode) {
        // Returns 1 for a normal login, 2 for a mandatory update and 3 for an optional update not
        // yet prompted. A mandatory update also clears loggedIn and sets need-login. For example,
        // when the installed version differs from the latest version and the update-version
        // setting differs too, the latest version is stored, the update sign is reset, and 3 is
        // returned.
        int loginResult = 1;
        String version = DeviceInfo.getVersion();
        boolean next = authParser.hasClientInfo();
        String lastVersion = AppConfig.getLatestVersion();
        String lastVersion1 = AppConfig.getUpdateVersion();

        if (next) {
            if (AppConfig.isMandatoryUpdate()) {
                loggedIn = false;
                AppConfig.setNeedLogin(true);
                String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 16);
                ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null,
                        "LoginModel.handleGetAuthenticate() ok----MANDATORY_UPDATE");
                loginResult = 2;
            } else if (!version.equals(lastVersion)) {
                if (!lastVersion1.equals(lastVersion)) {
                    AppConfig.setUpdateVersion(lastVersion);
                    AppConfig.setUpdateSign(false);
                    AppConfig.commit();
                }
                // Once the optional update has been prompted, later logins return 1 until the
                // latest version changes.
                if (!AppConfig.isUpdatePrompted()) {
                    String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 17);
                    ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null,
                            "LoginModel.handleGetAuthenticate() ok----NON_MANDATORY_UPDATE");
                    loginResult = 3;
                }
            }
        }
        return loginResult;
    }

    /**
     * Copies account data from the parsed response into the preference stores. It also detects a
     * change of user by comparing the returned user id with the stored one. A change clears the
     * shelf and monthly data and broadcasts the new identity, and the authenticate-success
     * broadcast is sent at the end.
     */
    private void parseDate() {
        pageId = authParser.getPageId();
        // The book format of the page whose id matches the response's page id is stored. If no
        // page matches, the format from the previous login remains.
        if (pageId != null && !pageId.equalsIgnoreCase("")) {
            ArrayList<PageEntry> pageList = new ArrayList<PageEntry>();
            pageList = authParser.getPageList();
            if (pageList != null && pageList.size() > 0) {
                for (int i = 0; i < pageList.size(); i++) {
                    if (pageList.get(i).pageId.equalsIgnoreCase(pageId)) {
                        bookFormat = pageList.get(i).bookFormat;
                        break;
                    }
                }
            }
        }
        AppConfig.setPageId(pageId);
        AppConfig.setBookFormat(bookFormat);
        // 取得返回的MSISDN
        String msisdn = AuthenticateXmlParser.getInstance().getMsisdn();
        Logger.d("msisdn", msisdn);
        if (!StringUtil.isEmpty(msisdn)) {
            LoginPreferences.setMsisdn(msisdn);
        } else {
            LoginPreferences.setMsisdn("");
        }
        ErrorReporter.getInstance().setAccount(getReaderAccount());
        com.neusoft.track.g.d.b(getReaderAccount());
        EventReporter.setAccount(getReaderAccount());

        // 以"6"开头的帐号为游客帐号
        if (AuthenticateXmlParser.getInstance().getAccountName().startsWith("6")) {
            // An account name starting with "6" marks a tourist account. An AES password in the
            // response saves it as the tourist credentials, with type "1".
            Logger.info(TAG, "isTouristAccount");
            String errorCode = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 24);
            ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
                    new ErrorInfo("Service", errorCode, null), null,
                    "LoginModel.parseDate() entered:login as tourist.");
            LoginPreferences.setGuestAccountFlag(true);
            LoginPreferences.setAccountName(AuthenticateXmlParser.getInstance().getAccountName());
            String accountType = "";
            if (AuthenticateXmlParser.getInstance().hasAesPassword()) {
                LoginPreferences.setTouristAccount(AuthenticateXmlParser.getInstance().getAccountName());
                LoginPreferences.setTouristPwd(AuthenticateXmlParser.getInstance().getAesPassword());
                accountType = "1";
            }
            // A tourist response to a login that was neither visitor nor tourist erases the stored
            // tourist credentials.
            if (loginType != 4 && !touristLoginFlag) {
                LoginPreferences.setTouristAccount("");
                LoginPreferences.setTouristPwd("");
            }

            // The server's tourist account type wins. Without it, a phone number that does not
            // start with "6" gives type "3", and touristLogin then logs in with that bound number.
            if (!StringUtil.isEmpty(authParser.touristAccountType)) {
                accountType = authParser.touristAccountType;
            } else if (!msisdn.startsWith("6")) {
                accountType = "3";
            }
            Logger.info(TAG, "touristAccountType is " + accountType);
            LoginPreferences.setTouristAccountType(accountType);
            if ("3".equals(accountType)) {
                LoginPreferences.setTouristBindAccount(msisdn);
            }
        } else {
            LoginPreferences.setGuestAccountFlag(false);
        }

        if (!StringUtil.isEmpty(authParser.getNickName())) {
            LoginPreferences.setNickName(authParser.getNickName());
        }

        if (!StringUtil.isEmpty(authParser.getPayMsisdn())) {
            LoginPreferences.setPayMsisdn(authParser.getPayMsisdn());
            AppConfig.setBindPayMsisdn(true);
            AppConfig.setBindPayFlag(true);
        } else {
            LoginPreferences.setPayMsisdn("");
            AppConfig.setBindPayMsisdn(false);
            AppConfig.setBindPayFlag(false);
        }

        if (!StringUtil.isEmpty(authParser.getCarrier())) {
            LoginPreferences.setCarrier(authParser.getCarrier());
        }

        // A third-party login keeps its pay token separately, for tpAuthLogin. Every other type
        // stores it as the SMS-style encoded token.
        if (!StringUtil.isEmpty(authParser.getPayToken())) {
            if (loginType == 5) {
                LoginPreferences.setPayTokenThirdParty(authParser.getPayToken());
                Logger.info("stoken", "PayTokenTp updated");
            } else {
                AppConfig.setEncodeToken(authParser.getPayToken());
                Logger.info("stoken", "encodeToken updated");
            }
        }

        // 发送鉴权成功的广播
        Intent intent = new Intent("AUTHENTICATE_SUCCESScom.solraren.client");
        String userId = authParser.getUserId();
        userChanged = false;
        Logger.info("dev", "[LoginModel] userId = " + userId);
        if (userId != null) {
            userChanged = true;
            if (LoginActivity.isVisible) {
                CookieManager.getInstance().removeAllCookie();
                DeviceInfo.setCookie("");
            }
            boolean isChangeUser;
            // A new user id clears the local shelf and monthly cache, marks the monthly data for
            // refresh and broadcasts the new id. Account and third-party logins also force the
            // bookmarks to sync again.
            if (!userId.equals(AppConfig.getUserId())) {
                Logger.info("dev", "[LoginModel] change user!!!");
                userIdChanged = true;
                intent.putExtra("isChangeUser", true);
                Intent idIntent = new Intent("action_identity_changecom.solraren.client");
                idIntent.putExtra("user-id", userId);
                context.sendBroadcast(idIntent);
                if (AppConfig.getUserId() != null && !AppConfig.getUserId().equals("00001")) {
                    ErrorReporter.getInstance().updateConfig();
                    Logger.d("lee.min", "reUpdate config info");
                }
                if (getLoginType() == 5 || getLoginType() == 3) {
                    AppConfig.setBookmarkSynced(false);
                }
                BookShelfDao.getInstance().clearAll();
                FileUtils.deleteDir(MonthlyDataTask.getMonthlyFile());
                AppConfig.setRefreshMonthly(true);
                AppConfig.setUserChangedFlag(true);
                isChangeUser = true;
            } else {
                Logger.info("dev", "[LoginModel] manual Login!!!");
                AppConfig.setUserChangedFlag(false);
                isChangeUser = false;
            }
            AppConfig.setUpdateChecked(false);
            // The new id is stored in memory, in AppConfig, in UserSession and in
            // BookModuleConfig. syncUserData receives whether the user changed.
            LoginModel.userId = userId;
            // 保存用户信息
            AppConfig.setUserId(LoginModel.userId);
            UserSession.userId = LoginModel.userId;
            syncUserData(isChangeUser);
            BookModuleConfig.setUserId(LoginModel.userId);
        }
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Local time as yyyyMMddHHmmss, for example 20240102030405.
     */
    final String getTimestamp() {
        Date date = new Date();
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    /**
     * Code 7070 posts what=4. A WAP login failing with 6000 falls back to an SMS login with the
     * same callback. Every other code posts what=5 with the numeric code in arg1.
     */
    private void dealError(String errorCode) {
        if (errorCode.equals("7070")) {
            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(4);
                Logger.d(TAG, "send message to ui");
            }
        } else if (loginType == 1 && errorCode.equals("6000")) {
            Logger.trace(TAG, "dealError(): wap login failed,try sms direct login");
            smsLogin(context, true, callbackHandler);
        } else if (callbackHandler != null) {
            Message message = Message.obtain();
            message.what = 5;
            message.arg1 = Integer.valueOf(errorCode);
            callbackHandler.sendMessage(message);
            Logger.d(TAG, "send message to ui");
        }
    }

    /**
     * Visitors (type 4) never request user info. The account name goes in the "x-obletec-msisdn"
     * header, and the reply arrives on resultHandler.
     */
    public void requestUserInfo() {
        if (loginType != 4) {
            Bundle bundle = new Bundle();
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-msisdn", getAccountName());
            bundle.putSerializable("hesders", headers);
            new GetUserInfoPresenter(context, resultHandler).sendRequest(bundle);
        }
    }

    /**
     * The previous presenter is destroyed first, so only one update check is in flight at a time.
     */
    private void checkUpdate() {
        if (checkUpdatePresenter != null) {
            checkUpdatePresenter.destroy();
            checkUpdatePresenter = null;
        }
        checkUpdatePresenter = new CheckUpdatePresenter(context, updateHandler);
        checkUpdatePresenter.sendRequest((Bundle) null);
    }

    /**
     * When the upgrade dialog is already showing, the call does nothing, so repeated results
     * cannot stack dialogs.
     */
    void showUpgradeDialog(int updateType, String updateUrl) {
        if (!UpgradeDialog.isShowing) {
            Intent intent = new Intent(context, UpgradeDialog.class);
            intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, updateType);
            intent.putExtra("update_url", updateUrl);
            CMActivity.getCurrentActivity().startActivity(intent);
        }
    }

    /**
     * The downloaded image is cached under a name hashed from its URL with ".jpg", and is renamed
     * to the fixed "LoginPage.png" in the image directory.
     */
    final void renameLoginPageImage() {
        File file = new File(StoragePaths.getImageDir() + HttpUtils.hashKey(imageUrl, ".jpg"));
        if (file.exists()) {
            file.renameTo(new File(StoragePaths.getImageDir() + "LoginPage.png"));
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Re-login on a network change applies only when no long token is usable. The check may
        // itself clear a stale token after a SIM change. A WAP login that is now on Wi-Fi, or an
        // SMS login now on a WAP network, logs in again, with the dynamic password if one is
        // stored and otherwise by re-deriving the type.
        if (!isLongTokenLoginPossiable()) {
            Logger.trace("mNetworkChangeReLoginHandler", "Netstate change");
            NetworkType netType = NetworkState.getInstance().getNetworkType();
            if (NetworkState.getInstance().isConnected()) {
                if (loginType == 1 && netType == NetworkType.WIFI) {
                    if (AppConfig.getDynamicPassword() != null) {
                        String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 12);
                        String errorInfo = "LoginModel.handleMessage() network change dym password login loginType= "
                                + loginType + ",tempType= " + netType;
                        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null,
                                errorInfo);
                        String pwd = AppConfig.getDynamicPassword();
                        AppConfig.setDynamicLoginEnabled(true);
                        userPasswordLogin(true, null, AppConfig.getDynamicAccount(), pwd);
                    } else {
                        String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 12);
                        String errorInfo = "LoginModel.handleMessage() network change auto login loginType= "
                                + loginType + ",tempType= " + netType;
                        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null,
                                errorInfo);
                        Logger.d("mNetworkChangeReLoginHandler", "Netstate call login");
                        getCurrentLoginType();
                        autoLogin(true, null);
                    }
                } else if (loginType == 2 && netType == NetworkType.MOBILE_WAP) {
                    if (AppConfig.getDynamicPassword() != null) {
                        String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 12);
                        String errorInfo = "LoginModel.handleMessage() network change dym password login loginType= "
                                + loginType + ",tempType= " + netType;
                        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null,
                                errorInfo);
                        String pwd = AppConfig.getDynamicPassword();
                        AppConfig.setDynamicLoginEnabled(true);
                        userPasswordLogin(true, null, AppConfig.getDynamicAccount(), pwd);
                    } else {
                        String code = ErrorCode.MODULE_LOGIN + (ErrorCode.BASE_CODE_LOGIN + 12);
                        String errorInfo = "LoginModel.handleMessage() network change auto login loginType= "
                                + loginType + ",tempType= " + netType;
                        ErrorReporter.getInstance().report(context, new ErrorInfo("Service", code, null), null,
                                errorInfo);
                        // For an SMS login that moved to WAP, the type is recomputed and
                        // auto-login runs only if the user was already logged in.
                        if (isLoggedIn()) {
                            getCurrentLoginType();
                            autoLogin(true, null);
                        }
                    }
                } else if (!isLoggedIn() && !autoLoggingIn) {
                    // Logged out and idle: the network change is only passed on to LocalLoginUtil.
                    LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).onNetworkChanged();
                }
            }
        }
    }

    /**
     * Resets the shared static type, login state and SMS switch, marks that a login is needed, and
     * destroys the presenters this class built for descriptions, tokens, authentication and
     * upload. Dropping the instance means the next getInstance builds a new model with a new
     * authenticate presenter.
     */
    public void release() {
        LoginModel current = instance;
        loginType = -1;
        loggedIn = false;
        smsSwitch = "1";
        AppConfig.setNeedLogin(true);
        if (descriptionsPresenter != null) {
            descriptionsPresenter.destroy();
            descriptionsPresenter = null;
        }
        if (tokenPresenter != null) {
            tokenPresenter.destroy();
            tokenPresenter = null;
        }
        if (authenticatePresenter != null) {
            authenticatePresenter.destroy();
            authenticatePresenter = null;
        }
        if (uploadPresenter != null) {
            uploadPresenter.destroy();
            uploadPresenter = null;
        }
        if (instance != null) {
            instance.callbackHandler = null;
            instance.resultHandler = null;
            instance = null;
        }
    }

    /**
     * 登录成功后的相关操作
     */
    private void afterLogin() {
        // 检测更新
        if (longTokenLogin) {
            // afterLogin calls this only on the long-token path. longTokenLogin is true only
            // during longTokenLogin(), so logins answered by the server skip this check.
            checkUpdate();
        }

        // 获取用户信息
        requestUserInfo();

        LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).startServices();

        // 获取登录首页信息
        requestLoginPage();

        // These steps do their work only for real users, not visitors, except
        // releaseRecommendSignal, which acts only for visitors before recommendations have loaded.
        syncBookmarks();
        releaseRecommendSignal();
        requestRecommend();
        loadMonthlyBooks();
        checkSignIn();
        if (longTokenLogin) {
            LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).refreshUserState();
        }
    }

    /**
     * Posts to recommendHandler, with LocalMainActivity as context.
     */
    private void requestRecommend() {
        // 在用户完成登陆后获取推荐的信息
        if (isUserLoggedIn()) {
            new RecommendPresenter(LocalMainActivity.getInstance(), recommendHandler).sendRequest((Bundle) null);
        }
    }

    /**
     * The bookmark is saved under the user's id, or "00001" for a visitor, with mark type "1".
     * Empty text fields are left unset, and image id and cover id share one value. A charge type
     * of "2" becomes charge flag "1" and every other type becomes "0". The broadcast then tells
     * bookmark views to refresh.
     */
    private void addShelfBookmark(BookInfo book) {
        String bookName = book.bookName;
        String bookId = book.bookId;
        String author = book.author;
        String imageId = book.imageId;
        String chapterId = book.chapterId;
        String chapterName = book.chapterName;

        ShelfBookmark shelfBookmark = new ShelfBookmark();
        shelfBookmark.setUserId(isUserLoggedIn() ? AppConfig.getUserId() : "00001");

        if (!TextUtils.isEmpty(bookName)) {
            shelfBookmark.setBookName(bookName);
        }
        if (!TextUtils.isEmpty(author)) {
            shelfBookmark.setAuthor(author);
        }
        shelfBookmark.setMarkType("1");
        if (!TextUtils.isEmpty(bookId)) {
            shelfBookmark.setBookId(bookId);
        }
        if (!TextUtils.isEmpty(imageId)) {
            shelfBookmark.setImageId(imageId);
            shelfBookmark.setCoverId(imageId);
        }
        if (!TextUtils.isEmpty(chapterName)) {
            shelfBookmark.setChapterName(chapterName);
        }
        if (!TextUtils.isEmpty(chapterId)) {
            shelfBookmark.setChapterId(chapterId);
        }
        shelfBookmark.setChargeFlag(book.chargeType.equals("2") ? "1" : "0");
        shelfBookmark.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
        ShelfBookmarkManager.getInstance().insertBookmark(shelfBookmark);

        Intent intent = new Intent();
        intent.setAction("action_localbookmark_update_datacom.solraren.client");
        intent.putExtra("result", true);
        context.sendBroadcast(intent);
    }

    /**
     * Runs UserDataSyncTask with whether the user changed.
     */
    private void syncUserData(boolean isChangeUser) {
        new UserDataSyncTask().execute(new Boolean[]{Boolean.valueOf(isChangeUser)});
    }

    /**
     * Bookmark sync is skipped for visitors.
     */
    private void syncBookmarks() {
        // 启动同步书签Task
        if (isUserLoggedIn()) {
            new BookmarkSyncManager(context).start(3);
        }
    }

    /**
     * Releases the recommendation signal only for a visitor whose recommendations have not loaded.
     */
    private void releaseRecommendSignal() {
        if (!isUserLoggedIn() && !AppConfig.isRecommendLoaded()) {
            RecBookTask.releaseSignal();
        }
    }

    /**
     * Monthly data is fetched only for a logged-in user with a network.
     */
    private void loadMonthlyBooks() {
        if (isUserLoggedIn() && NetworkState.getInstance().isConnected()) {
            new MonthlyDataTask().execute(new String[0]);
        }
    }

    private void checkSignIn() {
        Logger.d("userSign", "LoginModel loginUserId:" + AppConfig.getUserId()
                + ",  preLoginUserId:" + AppConfig.getSignedUserIds());
        Logger.d("userSign", "LoginModel currentDate:" + StringUtil.getCurrentDate() + "  signDate:"
                + AppConfig.getSignDate());
        Logger.d("userSign", "LoginModel " + isUserLoggedIn());
        // A sign-in info request is sent when the stored sign date is not today, or when today's
        // list of signed user ids (joined by "@") lacks the current id. For example, with list
        // "u1@u2" and current id "u3", the request is sent. A new date also clears the stored sign
        // info first.
        if (isUserLoggedIn() && (!StringUtil.getCurrentDate().equalsIgnoreCase(AppConfig.getSignDate())
                || !containsUser(AppConfig.getSignedUserIds().split("@"), AppConfig.getUserId()))
                && NetworkState.getInstance().isConnected()) {
            if (!StringUtil.getCurrentDate().equalsIgnoreCase(AppConfig.getSignDate())) {
                AppConfig.setSignInfo("");
            }
            new SignTask(SignRequestType.INFO)
                    .execute(new String[]{"http://wap.reader.example/hbc/p/signinInfo.jsp?vt=9"});
        }
    }

    /**
     * A null or empty array never matches. An empty current id always matches, so the sign-in
     * check is skipped. Matching ignores case. An empty stored string splits to one empty element,
     * which a non-empty id does not match.
     */
    private boolean containsUser(String[] userIdList, String curUserId) {
        if (userIdList == null || userIdList.length == 0)
            return false;
        if (StringUtil.isEmpty(curUserId))
            return true;
        for (int i = 0; i < userIdList.length; i++) {
            if (userIdList[i].equalsIgnoreCase(curUserId))
                return true;
        }
        return false;
    }

    /**
     * Before any authentication has been parsed in this process, the carrier stored by the last
     * parseDate is returned.
     */
    public String getCarrier() {
        return authParser != null ? authParser.carrier : LoginPreferences.getCarrier();
    }

    /**
     * Falls back to the stored payment number while no authentication has been parsed.
     */
    public String getPayMsisdn() {
        return authParser != null ? authParser.payMsisdn : LoginPreferences.getPayMsisdn();
    }

    /**
     * When no instance exists, it is built with the current activity as context.
     */
    public static LoginModel getDefaultInstance() {
        if (instance == null) {
            instance = new LoginModel(CMActivity.getCurrentActivity());
        }
        return instance;
    }

    /**
     * 解密后的登录Token
     */
    public static String getToken() {
        // Returns the token decrypted by the last successful token request, or "" before one.
        return getDefaultInstance().decryptedToken;
    }

    private void onEvent(String eventID, String errorInfo) {
        EventTracker.getInstance().onEvent(context, eventID, errorInfo);
    }

    /**
     * Adds the result code, device model, IMSI, IMEI and network type to the failure event. The
     * values come from TelephonyManager.
     */
    private void onLoginFailedEvent(String eventID, String errorInfo, String resultCode) {
        NetworkType netType = NetworkState.getInstance().getNetworkType();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        String imei = tm.getDeviceId();
        String phoneType = Build.MODEL;
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("resultcode", resultCode);
        eventMap.put("phone_type", phoneType);
        eventMap.put("imsi", imsi);
        eventMap.put("imei", imei);
        eventMap.put("network_type", String.valueOf(netType));
        EventTracker.getInstance().onEventWithParams(context, eventID, errorInfo, eventMap);
    }

    /**
     * The network type is recorded as "netStateLogin". Each start is matched by an onKVEventEnd in
     * doAuthSucess with the same event id and label.
     */
    private void onKVEventStart(String eventID, String resultString) {
        NetworkType netType = NetworkState.getInstance().getNetworkType();
        Logger.trace("Alex", String.valueOf(netType));
        String temp = String.valueOf(netType);
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("netStateLogin", temp);
        EventTracker.getInstance().onKVEventStart(context, eventID, resultString, eventMap);
    }

    private void onKVEventEnd(String eventID, String label) {
        EventTracker.getInstance().onKVEventEnd(context, eventID, label);
    }

    /** 发送书签更新广播. */
    protected void sendBookmarkUpdateBroadcast(int bookmark) {
        // Always sends result true and type 1. The bookmark argument is not read.
        Intent intent = new Intent("action_localbookmark_update_datacom.solraren.client");
        intent.putExtra("result", true);
        intent.putExtra("type", 1);
        context.sendBroadcast(intent);
    }

    /**
     * A real user is reported by identity id if the account is a tourist account and by phone
     * number if not. A visitor is reported by the visitor account. Any exception gives "".
     */
    public static String getReaderAccount() {
        Logger.info(TAG, "getReaderAccount, getUserPermission() = " + isUserLoggedIn()
                + ", getGuestAccountFlag() = " + LoginPreferences.isGuestAccountFlag());
        String account = "";
        try {
            if (isUserLoggedIn()) {
                if (LoginPreferences.isGuestAccountFlag()) {
                    account = LoginPreferences.getIdentityId();
                } else {
                    account = LoginPreferences.getMsisdn();
                }
            } else {
                account = AppConfig.getVisitorAccount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    public static String getAccountName() {
        Logger.info(TAG, "getAccountName, mLoginType = " + loginType + ", lastLoginType = "
                + AppConfig.getLastLoginType());
        String accountName = "";

        // The account follows the last stored login type. Types 1 and 2 use the dynamic account.
        // Type 3 uses the dynamic account, the tourist account name or the user name, in that
        // order. Type 4 uses the visitor account and type 5 the nickname. Any other type gives "".
        switch (AppConfig.getLastLoginType()) {
            case 1:
            case 2:
                accountName = AppConfig.getDynamicAccount();
                break;
            case 3:
                if (AppConfig.getDynamicPassword() != null && AppConfig.isDynamicLoginEnabled()) {
                    accountName = AppConfig.getDynamicAccount();
                } else if (LoginPreferences.isGuestAccountFlag()) {
                    accountName = LoginPreferences.getAccountName();
                } else {
                    accountName = AppConfig.getUserName();
                }
                break;
            case 4:
                accountName = AppConfig.getVisitorAccount();
                break;
            case 5:
                accountName = LoginPreferences.getNickName();
                break;
            default:
                break;
        }
        Logger.info(TAG, "getAccountName, accountName = " + accountName);
        return accountName;
    }
}
