/*
 * Handles the timeout message posted by LoadTimeoutTask, on the handler's thread. Unless the
 * page's timeoutHandler has been cleared, it stops the WebView load, runs the client's error
 * handling to show the error page, and shows the content.
 */
package com.obletec.bplusc.websearch;

import android.os.Handler;
import android.os.Message;

class TimeoutHandler extends Handler
{
    final WebSearchResultPage page;

    TimeoutHandler(WebSearchResultPage param)
    {
        page = param;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Setting the page's timeoutHandler to null cancels the timeout, because any message that
        // arrives afterwards is ignored.
        if (page.timeoutHandler != null)
        {
            // stop loading.
            if (page.webView != null)
            {
                page.webView.stopLoading();
                if (page.webViewClient != null)
                {
                    page.webViewClient.onReceivedError(page.webView, 0, null, null);
                }
            }
            page.showContent();
        }
    }
}
