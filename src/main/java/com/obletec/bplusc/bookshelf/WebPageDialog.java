/*
 * AsyncTask that builds the final page address off the main thread, then loads it in the web view
 * and dismisses the progress view on the main thread. The progress view has to be set before the
 * task finishes to be closed, and cancelling closes it too.
 */
package com.obletec.bplusc.bookshelf;

import android.os.AsyncTask;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.FloatingCoinView;
import com.obletec.bplusc.web.JSWebView;

/**
 * 在网页控件中打开页面：页面地址加上请求参数，加载时显示进度，开始加载后关闭进度。
 */
public class WebPageDialog extends AsyncTask<String, Void, String> {
    private JSWebView webView;
    private String pageUrl;
    private String pageTitle;
    private boolean isShare;
    private FloatingCoinView progressView;

    public WebPageDialog(JSWebView webView, String pageUrl, String pageTitle, boolean isShare) {
        this.webView = webView;
        this.pageUrl = pageUrl;
        this.pageTitle = pageTitle;
        this.isShare = isShare;
    }

    public void setProgressView(FloatingCoinView progressView) {
        this.progressView = progressView;
    }

    /**
     * @param params params[0]为附加在地址后面的请求参数，可为空
     */
    @Override
    protected String doInBackground(String... params) {
        String param = params.length > 0 ? params[0] : null;
        if (param == null || param.length() == 0) {
            return pageUrl;
        }
        // Picks the separator by whether the address already has a query: "list" with "a=1" gives
        // "list?a=1", and "list?b=2" gives "list?b=2&a=1".
        return pageUrl + (pageUrl.indexOf('?') < 0 ? "?" : "&") + param;
    }

    @Override
    protected void onPostExecute(String url) {
        // isShare only affects this log line.
        Logger.debug("WebPageDialog", "open " + pageTitle + (isShare ? " (share)" : "") + ": " + url);
        // A null web view just skips loading, and the progress view is still closed.
        if (webView != null) {
            webView.loadUrl(url);
        }
        if (progressView != null) {
            progressView.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        if (progressView != null) {
            progressView.dismiss();
        }
    }
}
