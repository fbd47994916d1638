/*
 * Wraps one reply document and builds a DownloadAuthResult from the first child of its Response
 * root. parse re-reads the document on every call, so each call returns a new object, and
 * getResult makes the same call.
 */
package com.obletec.bplusc.presenter.auth;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * Reads the download authentication of a downloadContent reply
 * (Response.DownloadContentRsp: authUrl, sessionId, contentSize, chargeMode, transactionId,
 * orderResult).
 */
public class DownloadAuthRequest {

    private final ResponseData doc;

    public DownloadAuthRequest(ResponseData doc) {
        this.doc = doc;
    }

    /**
     * Null when there is no document or no reply element.
     */
    public DownloadAuthResult parse() {
        if (doc == null) {
            return null;
        }
        ArrayList<XmlNode> nodes = doc.getNodes("Response.*");
        // When Response has several children only the first is used; a released document yields
        // none and so null.
        return nodes.isEmpty() ? null : new DownloadAuthResult(nodes.get(0));
    }

    public DownloadAuthResult getResult() {
        return parse();
    }
}
