/*
 * Takes the reply element through ChapterInfoParser.getReply and returns the text of its shareUrl
 * child.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;

/**
 * Reads the link of a getShareLink reply (Response.GetShareLinkRsp.shareUrl).
 */
public class ShareLinkParser {

    private static ShareLinkParser instance;

    public static synchronized ShareLinkParser getInstance() {
        if (instance == null) {
            instance = new ShareLinkParser();
        }
        return instance;
    }

    /**
     * Null when the reply has no link.
     */
    public String parseShareUrl(ResponseData doc) {
        XmlNode reply = ChapterInfoParser.getReply(doc);
        // A null or empty response also gives null, so null means no link either way.
        return reply == null ? null : reply.getChildText("shareUrl");
    }
}
