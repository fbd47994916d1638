/*
 * Pulls the SMS-login token out of a getToken response and returns it as text. It returns "" for a
 * null response or one with no token, so callers need no null check.
 */
package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * 解析getToken的应答，取出服务器下发的（加密的）短信登录Token：Response.GetTokenRsp.token
 */
class TokenParser {

    /**
     * @return Token，没有时为""
     */
    String parse(ResponseData data) {
        if (data == null) {
            return "";
        }
        // The wildcard matches a token under any child of Response. Only the first match is used.
        ArrayList<XmlNode> nodes = data.getNodes("Response.*.token");
        return nodes.isEmpty() ? "" : nodes.get(0).getText();
    }
}
