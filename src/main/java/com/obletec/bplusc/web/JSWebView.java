package com.obletec.bplusc.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookShelfDataProvider;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.view.LoadingDialog;

/**
 * 书城网页使用的WebView：页面动作在客户端一侧的处理，登录后打开页面(mSuccessUrl)、
 * 下载封面并刷新书架、摇一摇与我的报纸入口、确认框与下载确认、历史后退与刷新。
 */
public class JSWebView extends BPlusCWebView {

    /** 登录成功后要打开的页面 */
    public static String mSuccessUrl;

    /** 语音搜索界面是否已打开 */
    public static boolean vs_OpenFlag = false;

    /** 绑定帐号后需要刷新页面 */
    public static boolean isRefresh = false;

    private static final String PREFS_NAME = "JSWebView";

    Context mContext;

    /** 登录后已打开成功页面，下一次刷新广播不再刷新 */
    public boolean mLoginB = false;

    Intent shakeIntent;

    Intent MyPaperIntent;

    /** 当前书籍的封面地址 */
    String mBigLogo;

    LoadingDialog mDialog;

    private LoadingDialog mProgressDialog;

    Handler mWebOperationHandler = new WebActionHandler(this);

    Handler mWebAutoLoginResultHandler = new LoginResultHandler(this);

    Handler mDialogHandler = new AutoLoginHandler(this);

    private Handler mResultHandler = new JSWebViewResultHandler(this);

    public JSWebView(Context context) {
        super(context);
        mContext = context;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setOnLongClickListener(new JSWebViewLongClickListener(this));
    }

    /**
     * 用浏览器打开链接
     */
    static void openUrl(JSWebView webView, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webView.mContext.startActivity(intent);
    }

    /**
     * 删除网页的HTTP缓存
     */
    public static void clearHTTPCache() {
        Context context = DeviceInfo.getContext();
        if (context == null) {
            return;
        }
        context.deleteDatabase("webviewCache.db");
        FileUtils.deleteDir(context.getCacheDir().getAbsolutePath() + "/webviewCache");
    }

    /**
     * 清除全部Cookie
     */
    public final void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 请求结果：封面下载完成(1)后刷新书架，其他错误码提示错误信息
     */
    final void handleResult(String code, int what, Object obj) {
        dismissProgressDialog();
        if ("0".equals(code)) {
            if (what == 1) {
                updateBookShelfData(true);
            }
        } else {
            Toast.makeText(mContext, DeviceInfo.getErrorMessage(code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载封面，下载中显示进度框
     */
    final void checkImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mContext, false);
            mProgressDialog.setCancelCallback(new JSWebViewProgressCancelCallback(this));
        }
        mProgressDialog.show();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        new DownloadTask(mContext, mResultHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP).sendRequest(bundle);
    }

    final void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss2();
            }
            mProgressDialog = null;
        }
    }

    /**
     * 刷新书架，reload为true时先重新读取书架数据
     */
    final void updateBookShelfData(boolean reload) {
        if (reload) {
            BookShelfDataProvider.getInstance().reload();
        }
        mContext.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
    }

    /**
     * 保存"不再提示"的选择
     */
    final void saveNotPrompt(boolean notPrompt) {
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("not_prompt", notPrompt).commit();
    }

    /**
     * 网页历史后退，没有历史时关闭网页界面
     */
    final void goBackHistory() {
        if (canGoBack()) {
            goBack();
        } else if (mContext instanceof CommonWebPage) {
            ((CommonWebPage) mContext).finish();
        }
    }

    final void refreshView() {
        reload();
    }
}
