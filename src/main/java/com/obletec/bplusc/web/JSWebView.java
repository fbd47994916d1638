/*
 * Handles the bookstore page scripts on the client side. The constructor enables JavaScript and
 * DOM storage and registers this view as "client", which makes every @JavascriptInterface method
 * callable from the page. Most entry points post a Runnable that stores the page's argument in a
 * field (mSuccessUrl, mBigLogo, shakeIntent, MyPaperIntent), then start a login flow or show a
 * CommonDialog whose task or listener is given this view. The package-visible helpers near the end
 * make up the rest of the flow: checkImage starts a cover download that handleResult finishes, and
 * saveNotPrompt stores the flag that decides whether downloadContent and prompt show a dialog at
 * all.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.bookshelf.BookShelfDataProvider;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.reader.ui.CommonDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.statistics.event.StatParams;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书城网页使用的WebView：页面动作在客户端一侧的处理，登录后打开页面(mSuccessUrl)、
 * 下载封面并刷新书架、摇一摇与我的报纸入口、确认框与下载确认、历史后退与刷新。
 * 网页脚本通过名为"client"的接口调用带@JavascriptInterface的方法；脚本在后台线程调用，界面操作交给主线程。
 */
public class JSWebView extends BPlusCWebView {

    /** 登录成功后要打开的页面 */
    public static String mSuccessUrl;

    /** 语音搜索界面是否已打开 */
    public static boolean vs_OpenFlag = false;

    /** 绑定帐号后需要刷新页面 */
    public static boolean isRefresh = false;

    /**
     * The preference file that holds the single "not_prompt" flag. isNotPrompt reads it and
     * saveNotPrompt writes it.
     */
    private static final String PREFS_NAME = "JSWebView";

    Context mContext;

    /** 登录后已打开成功页面，下一次刷新广播不再刷新 */
    public boolean mLoginB = false;

    /**
     * Built by shake and kept in a field, because the login callback is constructed with nothing
     * but this view.
     */
    Intent shakeIntent;

    /**
     * Built by myPaper for the same reason as shakeIntent. Each call replaces the previous intent.
     */
    Intent MyPaperIntent;

    /** 当前书籍的封面地址 */
    String mBigLogo;

    /**
     * The dialog opened by showLoading(true). Each such call creates a new dialog and overwrites
     * this reference.
     */
    LoadingDialog mDialog;

    /**
     * The cover-download progress dialog. checkImage creates it when needed and
     * dismissProgressDialog sets it back to null, so every download after a dismiss gets a new
     * dialog with its cancel callback.
     */
    private LoadingDialog mProgressDialog;

    /**
     * Every handler is created per view and holds a reference to it. mWebOperationHandler receives
     * Actions messages, whose ordinal is the message what.
     */
    Handler mWebOperationHandler = new WebActionHandler(this);

    Handler mWebAutoLoginResultHandler = new LoginResultHandler(this);

    Handler mDialogHandler = new AutoLoginHandler(this);

    /**
     * This handler is given to the cover DownloadTask in checkImage, so download results return
     * through it.
     */
    private Handler mResultHandler = new JSWebViewResultHandler(this);

    public JSWebView(Context context) {
        super(context);
        mContext = context;
        WebSettings settings = getSettings();
        // The page can only reach the "client" interface with JavaScript enabled. DOM storage lets
        // the page scripts keep local data.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setOnLongClickListener(new JSWebViewLongClickListener(this));
        // Page scripts call methods through this name, for example client.login(url). Only methods
        // marked @JavascriptInterface are exposed.
        addJavascriptInterface(this, "client");
    }

    /**
     * 网页调用：登录后打开successUrl
     */
    @JavascriptInterface
    public void login(final String successUrl) {
        // The call is posted so that the field write and the start of the login happen on the main
        // thread, in the same order as the other posted calls.
        post(new Runnable() {
            @Override
            public void run() {
                // The field is static, so the latest call from any JSWebView wins, and
                // FilterWebView.getSuccessUrl returns this value.
                mSuccessUrl = successUrl;
                LoginHelper.startLogin(mContext, new JSWebViewLoginTask(JSWebView.this));
            }
        });
    }

    /**
     * 网页调用：登录失效，重新登录后打开successUrl
     */
    @JavascriptInterface
    public void reLogin(final String successUrl) {
        // Same as login, except the flow goes through LoginHelper.reLogin with a different task
        // class.
        post(new Runnable() {
            @Override
            public void run() {
                mSuccessUrl = successUrl;
                LoginHelper.reLogin(mContext, new JSWebViewLoginSuccessTask(JSWebView.this));
            }
        });
    }

    /**
     * 网页调用：登录后下载书的封面并刷新书架
     */
    @JavascriptInterface
    public void downloadLogo(final String bigLogo) {
        post(new Runnable() {
            @Override
            public void run() {
                // Stored before the login starts, so the value is already set whenever the task,
                // which only receives this view, runs.
                mBigLogo = bigLogo;
                LoginHelper.startLogin(mContext, new JSWebViewNetworkCheckTask(JSWebView.this));
            }
        });
    }

    /**
     * 网页调用：登录后刷新书架
     */
    @JavascriptInterface
    public void updateBookShelf() {
        post(new Runnable() {
            @Override
            public void run() {
                LoginHelper.startLogin(mContext, new JSWebViewUpdateShelfTask(JSWebView.this));
            }
        });
    }

    /**
     * 网页调用：该书不支持此操作
     */
    @JavascriptInterface
    public void noStealBook() {
        post(new Runnable() {
            @Override
            public void run() {
                LoginHelper.startLogin(mContext, new JSWebViewNoStealBookTask(JSWebView.this));
            }
        });
    }

    /**
     * 网页调用：登录后打开荐书页
     */
    @JavascriptInterface
    public void recommendBook() {
        post(new Runnable() {
            @Override
            public void run() {
                LoginHelper.startLogin(mContext, new RecommendBookLoginTask(JSWebView.this));
            }
        });
    }

    /**
     * 网页调用：登录后打开摇一摇页面
     */
    @JavascriptInterface
    public void shake(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                // A new Intent is built on every call, and any earlier one still waiting for its
                // login is overwritten. The URL travels as the "URL" extra that SimpleWebPage
                // reads.
                shakeIntent = new Intent(mContext, CommonWebPage.class);
                shakeIntent.putExtra("URL", url);
                LocalLoginUtil.getInstance(CMActivity.getCurrentActivity())
                        .loginWithCallback(true, new ShakeLoginCallback(JSWebView.this), 3);
            }
        });
    }

    /**
     * 网页调用：登录后打开我的报纸
     */
    @JavascriptInterface
    public void myPaper(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                MyPaperIntent = new Intent(mContext, CommonWebPage.class);
                MyPaperIntent.putExtra("URL", url);
                LocalLoginUtil.getInstance(CMActivity.getCurrentActivity())
                        .loginWithCallback(true, new MyPaperLoginCallback(JSWebView.this), 3);
            }
        });
    }

    /**
     * 网页调用：记录统计事件，带上用户、网络和渠道
     */
    @JavascriptInterface
    public void onEvent(String eventId) {
        // This call is not posted. The StatParams are filled and the event is recorded on whatever
        // thread the page call arrives on.
        StatParams params = new StatParams();
        new JSWebViewStatParamsListener(this).onEvent(params);
        Analytics.onEvent(mContext, eventId, params);
    }

    /**
     * 网页调用：显示或关闭加载框
     */
    @JavascriptInterface
    public void showLoading(final boolean show) {
        post(new Runnable() {
            @Override
            public void run() {
                // true always creates and shows a new LoadingDialog. false closes it through the
                // dismiss helper rather than through mDialog directly.
                if (show) {
                    mDialog = new LoadingDialog(mContext, false);
                    mDialog.show();
                } else {
                    new JSWebViewDialogDismissListener(JSWebView.this).dismissDialog();
                }
            }
        });
    }

    /**
     * 网页调用：确认后下载书籍，选过"不再提示"时直接下载
     */
    @JavascriptInterface
    public void downloadContent(final String contentId, final String contentName, final String contentType,
            final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                // The content fields go into a raw map and are turned into a single BookInfo. The
                // value 1 is passed both to buildContent and as the DownloadType.
                HashMap data = new HashMap();
                data.put("contentID", contentId);
                data.put("contentName", contentName);
                data.put("contentType", contentType);
                ArrayList<BookInfo> datas = new ArrayList<BookInfo>();
                datas.add(DownloadContentController.buildContent(data, 1));
                Bundle bundle = new Bundle();
                bundle.putSerializable("datas", datas);
                bundle.putString("contentType", contentType);
                bundle.putInt("DownloadType", 1);
                // Once the user has ticked "do not show again", the download starts without any
                // dialog. Otherwise the same bundle is handed to the confirm listener.
                if (isNotPrompt()) {
                    DownloadContentController.getInstance(mContext).startDownload(bundle);
                    return;
                }
                CommonDialog dialog = new CommonDialog(mContext, 0, 2);
                // The returned checkbox goes to the confirm listener together with the bundle and
                // dialog, so its state is available when Download is pressed.
                CheckBox checkBox = promptView(dialog, message);
                dialog.setPositiveButton(R.string.button_download,
                        new JSWebViewDownloadConfirmListener(JSWebView.this, bundle, checkBox, dialog))
                        .setNegativeButton(R.string.button_cancel, new JSWebViewCloseDialogListener(JSWebView.this, dialog));
                dialog.show();
            }
        });
    }

    /**
     * 网页调用：提示框，可勾选"不再提示"
     */
    @JavascriptInterface
    public void prompt(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                // When the flag is set the prompt is skipped completely, and the page receives no
                // reply in either case.
                if (isNotPrompt()) {
                    return;
                }
                CommonDialog dialog = new CommonDialog(mContext, 0, 2);
                CheckBox checkBox = promptView(dialog, message);
                dialog.setPositiveButton(R.string.button_confirm, new JSWebViewConfirmListener(JSWebView.this, checkBox, dialog));
                dialog.show();
            }
        });
    }

    /**
     * 网页调用：询问后用报纸阅读打开本地报纸
     */
    @JavascriptInterface
    public void openPaper(final String contentId, final String path, final String paperName, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                // Only the three fields passed by the page are set. Everything else in the
                // BookInfo keeps its default value.
                BookInfo data = new BookInfo();
                data.contentId = contentId;
                data.path = path;
                data.paperName = paperName;
                CommonDialog dialog = new CommonDialog(mContext, 0, 2);
                dialog.setTitleText(R.string.default_title_text).setMessageText(message)
                        .setPositiveButton(R.string.button_confirm, new JSWebViewOpenPaperListener(JSWebView.this, data, dialog))
                        .setNegativeButton(R.string.button_cancel, new JSWebViewDismissDialogListener(JSWebView.this, dialog));
                dialog.show();
            }
        });
    }

    /**
     * 网页调用：询问后用浏览器打开应用商店的链接
     */
    @JavascriptInterface
    public void visitLink(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                CommonDialog builder = new CommonDialog(mContext, 0, 2);
                builder.setTitleText(R.string.default_title_text).setMessageText(message)
                        .setPositiveButton(R.string.button_confirm, new JSWebViewVisitLinkListener(JSWebView.this, builder))
                        .setNegativeButton(R.string.button_cancel, new JSWebViewDismissBuilderListener(JSWebView.this, builder));
                builder.show();
            }
        });
    }

    /**
     * 网页调用：确认框，确定后打开confirmAction
     */
    @JavascriptInterface
    public void confirm(final String message, final String confirmAction) {
        post(new Runnable() {
            @Override
            public void run() {
                // The action string reaches the confirm listener inside a map. Cancel only
                // dismisses the dialog.
                HashMap params = new HashMap();
                params.put("confirmAction", confirmAction);
                CommonDialog dialog = new CommonDialog(mContext, 0, 2);
                dialog.setTitleText(R.string.default_title_text).setMessageText(message)
                        .setPositiveButton(R.string.button_confirm, new JSWebViewConfirmActionListener(JSWebView.this, dialog, params))
                        .setNegativeButton(R.string.button_cancel, new JSWebViewDismissDialogListener(JSWebView.this, dialog));
                dialog.show();
            }
        });
    }

    /**
     * 带"不再提示"勾选行的提示内容，点击整行切换勾选
     */
    private CheckBox promptView(CommonDialog dialog, String message) {
        // Inflated without a parent and then set as the dialog body. The whole checkbox row
        // toggles the box, not just the box itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.bookstore_dialog, null);
        ((TextView) view.findViewById(R.id.DialogText)).setText(message);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.DialogImage_checkbox);
        view.findViewById(R.id.DialogLinearLayout_checkbox).setOnClickListener(new JSWebViewCheckBoxToggleListener(this, checkBox));
        dialog.setBodyView(view);
        return checkBox;
    }

    private boolean isNotPrompt() {
        // Defaults to false, so dialogs appear until saveNotPrompt(true) is called. The flag is
        // shared by every JSWebView in the app.
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("not_prompt", false);
    }

    /**
     * 用浏览器打开链接
     */
    static void openUrl(JSWebView webView, String url) {
        // The URL is handed to whichever app handles ACTION_VIEW, started from this view's own
        // context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webView.mContext.startActivity(intent);
    }

    /**
     * 删除网页的HTTP缓存
     */
    public static void clearHTTPCache() {
        // Static and based on DeviceInfo.getContext, so it works without any view. It returns
        // quietly when that context is null.
        Context context = DeviceInfo.getContext();
        if (context == null) {
            return;
        }
        // Removes both the cache database and the cache directory under the app's cache dir.
        context.deleteDatabase("webviewCache.db");
        FileUtils.deleteDir(context.getCacheDir().getAbsolutePath() + "/webviewCache");
    }

    /**
     * 清除全部Cookie
     */
    public final void clearCookies(Context context) {
        // CookieSyncManager has to exist before CookieManager is used on older platforms, so it is
        // created first.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 请求结果：封面下载完成(1)后刷新书架，其他错误码提示错误信息
     */
    final void handleResult(String code, int what, Object obj) {
        // The progress dialog closes for every result. Code "0" is success: with what 1 the shelf
        // data is reloaded and the refresh broadcast is sent, and success with any other what does
        // nothing. Any other code shows a short toast with the text DeviceInfo.getErrorMessage
        // returns for it.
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
        // A null or empty URL produces no dialog and no request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A dialog still held from an earlier call is reused. After dismissProgressDialog the next
        // call builds a new one with its cancel callback.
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
        // The dialog is dismissed only while showing, but the reference is always dropped, so the
        // next checkImage starts fresh.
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
        // When reload is true the shelf data is read again first. The broadcast is sent in both
        // cases.
        if (reload) {
            BookShelfDataProvider.getInstance().reload();
        }
        mContext.sendBroadcast(new Intent("refresh_bookshelf_broadcast"));
    }

    /**
     * 保存"不再提示"的选择
     */
    final void saveNotPrompt(boolean notPrompt) {
        // commit writes synchronously, so the next isNotPrompt call sees the new value at once.
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("not_prompt", notPrompt).commit();
    }

    /**
     * 网页历史后退，没有历史时关闭网页界面
     */
    final void goBackHistory() {
        // With no page history, a CommonWebPage host is finished instead. In any other context
        // nothing happens.
        if (canGoBack()) {
            goBack();
        } else if (mContext instanceof CommonWebPage) {
            ((CommonWebPage) mContext).finish();
        }
    }

    final void refreshView() {
        // Reloads the page that is currently shown.
        reload();
    }
}
