/*
 * Statistics listener that fills each StatParams with the current user id, network type name and
 * channel id. It sets the content, chapter, page, block, position and extra fields to empty
 * strings.
 */
package com.obletec.bplusc.web;

import com.obletec.statistics.event.StatParams;
import com.obletec.statistics.event.StatParamsListener;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;

class JSWebViewStatParamsListener implements StatParamsListener {
    final JSWebView webView;

    JSWebViewStatParamsListener(JSWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onEvent(StatParams statParams) {
        statParams.setUserId(LoginModel.getUserId());
        statParams.setNetworkType(NetworkState.getNetworkTypeName());
        statParams.setChannelId(AppConfig.getChannelId());
        // These six fields are set to empty strings, not null, so every event passing through this
        // listener reports them as blank.
        statParams.setContentId("");
        statParams.setChapterId("");
        statParams.setPageId("");
        statParams.setBlockId("");
        statParams.setPosition("");
        statParams.setExtra("");
    }
}
