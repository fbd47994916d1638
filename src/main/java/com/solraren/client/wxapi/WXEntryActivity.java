/*
 * Handles WeChat web-page sharing and the WeChat login callback in one activity. A share launch
 * reads its extras, then handleShareIntent may start up to three async jobs: recommendation words,
 * a cover download and a share-link request. Each job raises pendingRequestCount and shows one
 * shared loading dialog. When a link is present and nothing is pending, prepareAndShare chooses
 * the title, description and thumbnail, and sendWebpageToWeixin sends the request and finishes.
 * Results arrive in onResp, on this instance or on one started by the callback intent.
 * parseAuthResponse and parseUserInfoResponse fill the account fields that sendLoginResult hands
 * to the login screen.
 */
package com.solraren.client.wxapi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.cover.BookCoverCache;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.GetShareLinkPresenter;
import com.obletec.bplusc.presenter.ShareRecordPresenter;
import com.obletec.bplusc.reader.ui.ShareSuccessDialog;
import com.obletec.bplusc.util.BitmapLoader;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ReaderIntentKeys;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.netlib.http.request.HttpRequestQueue;
import com.netlib.http.request.HttpRequestTask;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solraren.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends CMActivity implements IWXAPIEventHandler {
    
    /** shareType = {SHARE_TO_FRIEND, SHARE_TO_CROWD} */
    public static String shareTypeKey = "share_type";
    
    // 分享请求
    String shareUrl = "";
    private String bookName = ""; // 书名或者品牌名
    private String contentId = "";
    /**
     * Starts as the intent value; downloadBigLogo replaces it with the local download path when
     * the value is an http URL with a usable file name.
     */
    String bigLogoUrl = ""; // 封面本地存放路径
    private String chapterId;
    private String chapterName;
    private String rtId;
    private String ppId;
    private String extraId;
    /**
     * These three fields are static, so they keep the last share's values after this instance is
     * destroyed. A later instance created only to receive the callback never calls
     * readIntentExtras, and onResp and reportShareResult read these values there.
     */
    private static String type;
    private String shareStatus;
    private String extendInfo;
    String shareDescription; // 微信消息界面的描述
    private String recommendParam; // 推荐语获取参数
    private String shareCode;
    private static String shareObj;
    private static WxShareType shareTarget;

    // 分享请求结果
    private Bitmap thumbnail; // 微信消息界面图标
    /**
     * Set to true when no local cover loads. It switches compressThumbnail from the JPEG quality
     * loop to a single PNG pass.
     */
    private boolean useDefaultThumb; // 使用默认图标
    
    // 分享记录
    private ShareRecordPresenter shareRecordPresenter;
    
    
    // 微信分享的消息界面是否为横屏
    private boolean landscape;
    
    /**
     * Name of the manifest meta-data entry that getWxAppId reads.
     */
    private final String wxAppIdKey = "wx_app_id";
    /**
     * Also sent as the shareChannel for friend shares in reportShareResult, and as weiboType in
     * sendLoginResult.
     */
    private final String loginWeiboType = "20"; // 微信登录类型, 也用作好友分享渠道
    /**
     * Used as the shareChannel for every target except SHARE_TO_FRIEND, including a null target.
     */
    private final String crowdShareChannel = "21"; // 微信分享群
    
    // datamodel
    private IWXAPI wxApi;
    private String wxAppId;
    WxApiRequest authHelper;
    String accessToken;
    String refreshToken;
    String openId;
    private String expiresIn;
    private String nickName;
    private String userIdentifier;
    private boolean fromCrowd;
    private LoadingDialog loadingDialog;
    /**
     * Raised by checkShareUrl, requestRecommendWords and downloadBigLogo. checkShareUrl sends the
     * share at once only while this is zero.
     */
    int pendingRequestCount; // 等待中的请求数(推荐语，大图与分享链接)
    /**
     * These handlers hold a reference to this activity; onDestroy drops the first two references.
     */
    private Handler shareRecordHandler = new WxCodeHandler(this); // 分享记录消息处理
    private Handler requestHandler = new WxMessageHandler(this); // 内容请求消息处理
    String logTag = "WXEntryActivity";
    Handler authHandler = new WxResponseHandler(this);

    // 标记Activity是否已调用finish()
    boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content is set; this activity sets no
        // layout, so the call only removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 设置方向
        Intent intent = getIntent();
        landscape = intent.getBooleanExtra("orientation", false);
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        Logger.debug("", "wx oncreate");
        
        wxAppId = getWxAppId();
        // The third argument turns on the SDK's signature check for this app id.
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);

        // Without WeChat the activity finishes at once, so the API is never registered and no
        // intent is handled.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.wx_is_not_installed),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            wxApi.registerApp(wxAppId);
            // For a callback intent this dispatches to onReq or onResp; share launches are
            // recognised separately by the extra checked below.
            wxApi.handleIntent(intent, this);

            boolean isShareRequest = intent.getBooleanExtra(
                    ReaderIntentKeys.EXTRA_SHARE_REQUEST, false);
            // Only a flagged share launch reads extras. Callback launches rely on the static share
            // fields left by the earlier instance.
            if (isShareRequest) {
                readIntentExtras(intent);
                handleShareIntent();
            }
        }
    }

    /** 将登录结果发送给登录页 */
    final void sendLoginResult(){
        // Combines the fields set by parseAuthResponse and parseUserInfoResponse. The token is
        // read from AppConfig, where parseAuthResponse stored it, not from accessToken.
        Bundle result = new Bundle();
        result.putString("accountName", openId);
        result.putString("nickName", nickName);        
        result.putString("",userIdentifier);
        result.putString("weiboUserId", openId);
        result.putString("weiboType", loginWeiboType);
        result.putString("", "");
        result.putString("oauthToken", AppConfig.getToken());
        result.putString("refreshToken", refreshToken);
        result.putString("oauthTokenSecret", "");
        result.putString("expiresTime",expiresIn);
        
        // Only the key names are written to the log, not the token values.
        Logger.info(logTag, "sendResultToLoginActivity param: " + result.keySet());
        
        // If the login screen no longer exists the result is dropped, but the activity still
        // finishes.
        if (LoginActivity.getInstance() != null) {
            LoginActivity.getInstance().sendResult(result);
        }
        finish();
    }

    protected void parseAuthResponse(String response) {
        // A null or empty response leaves every field unchanged.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // isNull is true when errcode is missing or JSON null, which is treated as
                // success.
                if (jsonObject.isNull("errcode")) {
                    accessToken = jsonObject
                            .getString("access_token");
                    // The token is saved before the other keys are read. If a later getString
                    // throws, the exception is only printed: the token and earlier fields stay set
                    // and later fields keep their previous values.
                    AppConfig.saveToken(accessToken);
                    refreshToken = jsonObject
                            .getString("refresh_token");
                    expiresIn = jsonObject
                            .getString("expires_in");
                    openId = jsonObject.getString("openid");
                } else {
                    String errorCode = jsonObject
                            .getString("errcode");
                    Logger.info(logTag,
                            "failed get response from MM, code:"
                                    + errorCode);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    protected void parseUserInfoResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Same success test as parseAuthResponse; nickName is assigned before the second
                // key is read, so a failure on that key leaves nickName updated.
                if (jsonObject.isNull("errcode")) {
                    nickName = jsonObject.getString("nickname");
                    userIdentifier = jsonObject.getString("");
                } else {
                    String errorCode = jsonObject.getString("errcode");
                    Logger.info(logTag, "failed get response from MM, code:" + errorCode);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** 从分享的Intent中获取当前分享所需信息 */
    private void readIntentExtras(Intent intent) {
        // getStringExtra returns null for a missing extra, so these fields can change from their
        // "" defaults to null. The null checks in prepareAndShare depend on this.
        bookName = intent.getStringExtra(ReaderIntentKeys.EXTRA_BOOK_NAME);
        contentId = intent.getStringExtra("contentID");
        bigLogoUrl = intent.getStringExtra(ReaderIntentKeys.EXTRA_BIG_LOGO);
        shareDescription = intent.getStringExtra(ReaderIntentKeys.EXTRA_CONTENT);
        shareObj = intent.getStringExtra(ReaderIntentKeys.EXTRA_SHARE_OBJ);
        chapterId = intent.getStringExtra("chapterID");
        chapterName = intent.getStringExtra("CHAPTER_NAME_TAG");
        rtId = intent.getStringExtra(ReaderIntentKeys.EXTRA_RT_ID);
        ppId = intent.getStringExtra(ReaderIntentKeys.EXTRA_PP_ID);
        extraId = intent.getStringExtra(ReaderIntentKeys.EXTRA_EXTRA_ID);
        type = intent.getStringExtra(ReaderIntentKeys.EXTRA_TYPE);
        shareStatus = intent.getStringExtra(ReaderIntentKeys.EXTRA_STATUS);
        extendInfo = intent.getStringExtra(ReaderIntentKeys.EXTRA_EXTEND_INFO);
        shareCode = intent.getStringExtra(ReaderIntentKeys.EXTRA_SHARE_CODE);
        

        // Null when the extra is absent; null counts as a non-friend target in reportShareResult
        // and sendWebpageToWeixin.
        shareTarget = (WxShareType) intent.getSerializableExtra(shareTypeKey);
        shareUrl = intent.getStringExtra(ReaderIntentKeys.EXTRA_SHARE_URL);
        fromCrowd = intent.getBooleanExtra(ReaderIntentKeys.EXTRA_FROM_CROWD, false);
        // buildShareKey reads contentId, so this line has to run after contentId is read above.
        recommendParam = buildShareKey("");

        Logger.debug(logTag,
                "mShareObj = " + shareObj + "\nmBookName = " + bookName + "\nmBiglogo = "
                        + bigLogoUrl + "\nmContent = " + shareDescription + "\nmContentId = "
                        + contentId + "" + chapterId + "\nmChapterName = "
                        + chapterName + "\nmType = " + type + "\nmshareURl = " + shareUrl
                        + "\nfromC = " + fromCrowd);
    }
    

    /** 分享对象的入口，书籍分享，一般分享,book和chapter定义 */
    private void handleShareIntent() {
        
        // 只有书籍而且来源是众筹才获取推荐语
        if (type != null && "1".equals(type) && fromCrowd
                && !"7".equals(shareObj)
                && !"8".equals(shareObj)) {
            // The recommendation request and the cover download start before checkShareUrl, so
            // their increments already show in pendingRequestCount. While either is pending, a
            // ready shareUrl does not trigger prepareAndShare here.
            requestRecommendWords(recommendParam);
        }

        // 预下载封面,如果是网络路径
        downloadBigLogo(bigLogoUrl);

        // 获取分享链接
        checkShareUrl(shareUrl);
    }

    /** 通过shareUrl判断是否需要重新请求分享链接 */
    private void checkShareUrl(String shareUrl) {
        // When offline the activity shows a toast and finishes without sending any request.
        if (!NetworkState.getInstance().isConnected()) {
            Toast.makeText(this,DeviceInfo.getErrorMessage(""), Toast.LENGTH_SHORT).show();
            finish();
        } else if (shareUrl != null && !"".equals(shareUrl)) {
            // 没有等待中的请求时直接分享
            if (pendingRequestCount == 0) {
                // If requests are still pending, nothing is sent from this point.
                prepareAndShare();
            }
        } else {
            // No link was supplied, so one is requested. The dialog and the counter are raised
            // before execute, so the request is counted while it runs.
            showLoadingDialog();
            pendingRequestCount++;
            // The link result goes to requestHandler, the same handler that receives the
            // recommendation and cover results.
            GetShareLinkPresenter presenter = new GetShareLinkPresenter(this, requestHandler);
            Bundle data = new Bundle();
            data.putString("actionType", "2");
            data.putString("shareObj", shareObj); // 分享对象
            data.putString("contentId", contentId);
            data.putString("", chapterId);
            data.putString("rtid", rtId);
            data.putString("ppid", ppId);
            data.putString("", extraId);
            data.putString("type", type);
            data.putString("shareType", "4");
            data.putString("status", shareStatus);
            data.putString("extend", extendInfo);
            data.putString("code", shareCode);
            presenter.execute(data);

            Logger.debug(logTag, "getShareLinkRequest mWaitingRequestCount = "
                    + pendingRequestCount);
        }
    }

    /** 请求推荐语 */
    private void requestRecommendWords(String param) {
        // Uses the same offline handling as checkShareUrl: a toast, then finish.
        if (!NetworkState.getInstance().isConnected()) {
            Toast.makeText(this,DeviceInfo.getErrorMessage(""), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            showLoadingDialog();
            pendingRequestCount++;
            HttpRequestTask task = new HttpRequestTask(118,
                    param, requestHandler);
            // The task goes onto the shared HttpRequestQueue, and its response is delivered to
            // requestHandler.
            HttpRequestQueue.getInstance().add(task);

            Logger.debug(logTag, "getRecommWords mWaitingRequestCount = " + pendingRequestCount);
        }
    }
    
    private void showLoadingDialog() {
        // The dialog is created only when none exists. It cannot be cancelled by the user, and
        // cancellation is reported to WxCancelListener.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, false,false);
            loadingDialog.setCancelable(false);
            loadingDialog.setCancelCallback(new WxCancelListener(this));
        }
        // Several requests can start in a row; this check keeps the dialog from being shown more
        // than once.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    
    /** 如果对话框正显示，则取消对话框，并释放对话框 */
    final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss2();
            }
            // Setting the field to null makes the next showLoadingDialog build a new dialog.
            loadingDialog = null;
        }
    }

    /** 从本地获取图片 */
    private Bitmap loadLocalBitmap(String bigLogoPath) {
        // BookCoverCache resolves the path. The result is null when that path is empty, the file
        // is missing or loading throws, and prepareAndShare then uses the app icon.
        String coverPath = BookCoverCache.getCoverPath(bigLogoPath);
        Bitmap result = null;
        if (coverPath != null && !"".equals(coverPath)) {
            try {
                if (new File(coverPath).exists()) {
                    // Screens narrower than 480 px pass 2 as the second argument instead of 1.
                    if (DeviceInfo.getScreenWidth() < 480) {
                        result = BitmapLoader.loadScaled(coverPath, 2, true,
                                true);
                    } else {
                        result = BitmapLoader.loadScaled(coverPath, 1, true, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /** 获取分享内容，加载封面 */
    final void prepareAndShare(){
        // The title defaults to bookName; the branches below may replace it.
        String description = bookName;

        thumbnail = loadLocalBitmap(bigLogoUrl);

        // The fallback sets useDefaultThumb, which makes compressThumbnail encode PNG instead of
        // running the JPEG loop.
        if (thumbnail == null) // load default bitmap
        {
            useDefaultThumb = true;
            if (DeviceInfo.getScreenWidth() < 480) {
                thumbnail = BitmapLoader.loadResource(R.drawable.cmcc_mainmenu_mobilereader,
                        2, true, true);
            } else {
                thumbnail = BitmapLoader.loadResource(R.drawable.cmcc_mainmenu_mobilereader,
                        1, true, true);
            }
        }

        // For shareObj "5", an empty title or description is filled from app strings; crowd
        // targets get the share title instead of the app name.
        if ("5".equals(shareObj)) {
            if (bookName == null || "".equals(bookName)) {
                if (WxShareType.SHARE_TO_CROWD.equals(shareTarget)) { // 分享好友圈时，需要以客户端名称做为title
                    bookName = getResources().getString(
                            R.string.share_app_to_wx_title);
                }else{
                    bookName = getResources().getString(
                            R.string.app_name);
                }
            }
            if (shareDescription == null || "".equals(shareDescription)) {
                shareDescription = getResources().getString(
                        R.string.share_to_wx_description);
            }

        } else if ("1".equals(shareObj)) {
            // For shareObj "1", a missing bookName or contentId ends with a failure toast and no
            // request is sent.
            if (bookName == null || contentId == null) {
                Toast.makeText(this,
                        this.getResources().getString(R.string.wx_share_fail),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // This runs before the description is defaulted, so only a description supplied by the
            // caller can become the title. Example: target crowd, type "3", fromCrowd true, empty
            // description gives a title built from share_book_to_wx_crowd and bookName; the
            // description is then built from share_book_to_wx.
            if (WxShareType.SHARE_TO_FRIEND != shareTarget
                    && !"5".equals(type)
                    && fromCrowd) {
                if (shareDescription != null && !"".equals(shareDescription)) {
                    description = shareDescription;
                } else {
                    description = String.format(this
                            .getResources().getString(
                                    R.string.share_book_to_wx_crowd),
                            bookName);
                }
            }

            if (shareDescription == null || "".equals(shareDescription)) {
                // For type "5" the description is built from bookName and chapterName, and the
                // title is replaced even if the block above already set it.
                if ("5".equals(type)) {
                    shareDescription = getResources().getString( R.string.share_listen_book_to_wx);
                    shareDescription = String.format(shareDescription, bookName, chapterName);
                    description = String.format(getResources().getString( R.string.wx_crowd_title_listen_book), bookName);
                } else {
                    shareDescription = getResources().getString( R.string.share_book_to_wx);
                    shareDescription = String.format(shareDescription, bookName);
                }
            }

        } else if ("8".equals(shareObj)) {
            // For shareObj "8", the caller's description becomes the title only for a crowd target
            // launched from crowd; otherwise bookName stays the title.
            if (WxShareType.SHARE_TO_CROWD == shareTarget && fromCrowd) {
                description = shareDescription;
            }

        } else {
            // Any other shareObj fails when bookName (the title) or the description is null.
            if (shareDescription == null || description == null) {
                Toast.makeText(this,
                        this.getResources().getString(R.string.wx_share_fail),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

        }

        Logger.info(logTag, "share title:" + description + ", share description:"
                + shareDescription);
        
        // sendWebpageToWeixin recycles the thumbnail it is given and finishes the activity.
        sendWebpageToWeixin(description, shareDescription, thumbnail, shareUrl, shareTarget);
    }
    

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the callback intent rather than the
        // original launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Logger.debug(logTag, "onReq");
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        int result = resp.errCode;
        int reqType = resp.getType();
        Logger.info(logTag, "reqType: " + reqType + " resultCode: "
                + result);
        // Login responses; every other type is handled as a share response.
        if (reqType == ConstantsAPI.COMMAND_SENDAUTH) {
            // With no login screen to notify, the response is ignored and the activity finishes.
            if (LoginActivity.getInstance() == null) {
                finish();
                
            } else {
                switch (result) {
                case ErrCode.ERR_OK:
                    LoginActivity.getInstance().onAuthStart();
                    SendAuth.Resp resp1 = (SendAuth.Resp) resp;
                    Logger.info(logTag, "resp.code received");
                    // The token result goes to authHandler, while the activity calls finish()
                    // below right away; the finished flag records that.
                    authHelper = new WxApiRequest();
                    authHelper.requestAccessToken(resp1.code, authHandler);
                    break;
                case ErrCode.ERR_COMM:
                case ErrCode.ERR_SENT_FAILED:
                case ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this,
                            getString(R.string.weixin_login_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Codes not listed, such as user cancel, show nothing but still reach finish().
                case ErrCode.ERR_UNSUPPORT:
                    Toast.makeText(this,
                            getString(R.string.wx_is_unspport),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                this.finish();
            }
        } else {
            switch (result) {
            case ErrCode.ERR_OK:
                // The result is reported only on success, using the static shareObj, shareTarget
                // and type.
                reportShareResult();
                // shareObj "9" shows a dialog in place of the success toast.
                if ("9".equals(shareObj)) {
                    ShareSuccessDialog.show(this);
                } else {
                    Toast.makeText(this,
                            this.getResources().getString(R.string.wx_share_success),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this,
                        this.getResources().getString(R.string.wx_share_cancel),
                        Toast.LENGTH_SHORT).show();
                break;
            case ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this,
                        this.getResources().getString(R.string.wx_is_unspport),
                        Toast.LENGTH_SHORT).show();
                break;
            case ErrCode.ERR_SENT_FAILED:
            case ErrCode.ERR_COMM:
            case ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this,
                        this.getResources().getString(R.string.wx_share_fail),
                        Toast.LENGTH_SHORT).show();
                break;

            }
            this.finish();
        }
    }

    // 微信消息界面所使用的是一个缩略图，大小最大限制32K。
    private byte[] compressThumbnail(Bitmap bmp, boolean destoryBmp) {

        // Example of the JPEG loop: quality runs 100, 97, …, 13, 10, which is at most 31 passes.
        // The output at quality 10 is kept even if it is still 32768 bytes or more.
        final int maxLength = 32768; // 32K
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int scaleQuality = 100;
        boolean ret = false;
        if(!useDefaultThumb) {
            do {
                ret = bmp.compress(Bitmap.CompressFormat.JPEG, scaleQuality, outputStream);
                Logger.info(logTag, "compress ret: " + ret);
                // The loop stops once the output is under the limit, compress returns false, or
                // quality is no longer above 10.
                if (outputStream != null && outputStream.size() >= maxLength && ret
                        && scaleQuality > 10) {
                    // reset clears the previous attempt, so size() measures only the current pass.
                    outputStream.reset();
                    scaleQuality -= 3;
                } else {
                    break;
                }
            } while (true);
        } else {
            // The default icon is encoded once as PNG, where the quality value has no effect, and
            // its size is not checked.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }

        // The caller passes a temporary scaled bitmap, so it is recycled once its bytes are taken.
        if (destoryBmp) {
            bmp.recycle();
        }
        byte[] data = outputStream.toByteArray();
        Logger.info(logTag, "result length:" + data.length);
        try {
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
    
    /** 获取到分享链接，准备好分享内容，发送分享请求 */
    private void sendWebpageToWeixin(String description, String content, Bitmap destBmp, String url,
            WxShareType wxShareType) {
        // The image is always scaled to 150×150, whatever its aspect ratio. The source, the
        // thumbnail field, is recycled right after, so onDestroy's isRecycled check skips it.
        Bitmap destThumbBitmap = Bitmap.createScaledBitmap(destBmp, 150, 150, true);

        destBmp.recycle();

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webPage;

        msg.title = description;
        msg.description = content;

        if (destThumbBitmap != null) {
            msg.thumbData = compressThumbnail(destThumbBitmap, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // SHARE_TO_FRIEND sends to a chat session; any other value, including null, posts to the
        // timeline.
        req.scene = WxShareType.SHARE_TO_FRIEND == wxShareType ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        boolean result = wxApi.sendReq(req);
        Logger.warn(logTag, result + "");
        // A false result means the SDK did not accept the request. The activity finishes either
        // way, and any result arrives later through onResp.
        if(!result) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.wx_share_fail),
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips a bitmap that sendWebpageToWeixin has already recycled.
        if(thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
        // The static share fields are not cleared here, so they are still available to the
        // instance that receives the callback.
        shareRecordHandler = null;
        requestHandler = null;
        shareRecordPresenter = null;
        bookName = null;
        shareDescription = null;
        contentId = null;
        bigLogoUrl = null;
        chapterId = null;
        rtId = null;
        ppId = null;
        extraId = null;
        shareStatus = null;
        extendInfo = null;
        shareUrl = null;
        shareCode = null;
    }
    
    /**
     * 从manifest中获取WXApp id
     * @return WXApp ID
     */
    private String getWxAppId() {
        ApplicationInfo appInfo;
        String wxAppId = "";
        String packageName = this.getPackageName();
		try {
			// Returns "" when the package is not found or has no meta-data, and null when the
			// meta-data lacks the key.
			appInfo = this.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			if(appInfo.metaData != null) {
				wxAppId = appInfo.metaData.getString(wxAppIdKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return wxAppId;
    }
    
    final void reportShareResult() {
        // The presenter is created on first use and then reused; its results go to
        // shareRecordHandler.
        if (shareRecordPresenter == null) {
            shareRecordPresenter = new ShareRecordPresenter(this, shareRecordHandler);
        }
        String shareChannel = WxShareType.SHARE_TO_FRIEND != shareTarget ? crowdShareChannel
                : loginWeiboType;

        Bundle data = new Bundle();
        data.putString("timestamp", getCurrentTimestamp());
        data.putString("shareChannel", shareChannel);
        // shareObj "5" and "9" send only shareObj, "8" adds contentId as productid, and any other
        // value is reported as "1" together with type.
        if ("5".equals(shareObj) || "9".equals(shareObj)) {
            data.putString("shareObj",
                    shareObj);
        } else if ("8".equals(shareObj)) {
            data.putString("shareObj", shareObj);
            data.putString("productid", contentId);
        } else {
            data.putString("shareObj", "1");
            data.putString("objType", type);
        }
        shareRecordPresenter.execute(data);
    }
    
    private String getCurrentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return sdf.format(new Date());
    }
    
    final String parseRecommendJson(String json) {
        // Returns null for empty input, a missing first field or a parse error. It falls back to
        // "longrecommend" when the first field is empty.
        String recommWord = null;

        try {
            Logger.debug(logTag, "praseJson json = " + json);
            if (!StringUtil.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("")) {
                    recommWord = jsonObject.getString("");

                    Logger.debug(logTag, "" + recommWord);

                    if (recommWord == null || "".equals(recommWord)) {
                        if(!jsonObject.isNull("longrecommend")) {
                            recommWord = jsonObject.getString("longrecommend");
                            Logger.debug(logTag, "praseJson longrecommend = " + recommWord);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommWord;
    }
    
    /**
     * 根据错误码弹出对话框或提示
     */
    protected void handleErrorCode(String errorCode) {
        // The two checks are independent. "7071" opens an ErrorDialog with a resend listener
        // unless one is already shown; "9009" shows a toast. Other codes do nothing.
        if (errorCode != null && errorCode.equalsIgnoreCase("7071")
                && !ErrorDialog.isErrorShown(this)) {
            ErrorDialog errDialog = new ErrorDialog(this);
            errDialog.show(true, errorCode,
                    new WxResendListener(this));
        }
        
        if(errorCode != null && errorCode.equalsIgnoreCase("9009")) {
            Toast.makeText(this, DeviceInfo.getErrorMessage(errorCode), Toast.LENGTH_SHORT).show();
        }
    }
    
    /** 预下载封面 */
    final void downloadBigLogo(String url) {
        // Only plain http URLs are downloaded; local paths and other schemes leave bigLogoUrl
        // unchanged.
        if (url == null || !url.startsWith("http://")) {
            return;
        }

        Bundle bundle = new Bundle();
        String fileName = StoragePaths.getFileName(url);
        if (fileName != null) {
            // The path is rewritten before the download finishes, so later cover loads look in the
            // download directory.
            bigLogoUrl = StoragePaths.getDownloadDir() + fileName;
            // A cached file while online needs no request and adds nothing to pendingRequestCount.
            if (!FileUtils.exists(bigLogoUrl) && NetworkState.getInstance().isConnected()) {
                showLoadingDialog();
                pendingRequestCount++;
                AbsPresenter presenter = new DownloadTask(this,
                        requestHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
                bundle.putString("url", url);
                presenter.execute(bundle);

                Logger.debug(logTag, "checkImage mWaitingRequestCount = " + pendingRequestCount);
            } else if (!NetworkState.getInstance().isConnected()) {
                Toast.makeText(this,
                        DeviceInfo.getErrorMessage(""),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    
    /** 生成分享key */
    private String buildShareKey(String suffix) {
        // The key is derived from the suffix followed by contentId.
        return DeviceInfo.generateKey(suffix + "" + contentId);
    }
    
    /** 结束时记录已调用finish() */
    @Override
    public void finish() {
        // The flag is set after super.finish(), so every finish path in this class, including
        // those in onCreate and onResp, leaves it true.
        super.finish();
        finished = true;
    }
}
