/*
 * A login task that, when executed, opens the RecommendBook activity from the web view's context
 * with recommend_style set to 1.
 */
package com.obletec.bplusc.web;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.RecommendBook;

class RecommendBookLoginTask extends LoginTask {
    RecommendBookLoginTask(JSWebView wv) {
        webView = wv;
    }

    public void execute() {
        Intent intent = new Intent(webView.mContext, RecommendBook.class);
        intent.putExtra("recommend_style", 1);
        webView.mContext.startActivity(intent);
    }

    final JSWebView webView;
}
