/*
 * Finds the reply element of a parsed response and wraps it in a chapter model. getReply is shared
 * by the other parsers of this package, so they all take the first child of Response the same way.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * Reads a chapter reply: parse() gives the book reader's ChapterInfo2Rsp of the document given at
 * construction, parse(doc) the listening book's ChapterInfoRsp.
 */
public class ChapterInfoParser {

    private static ChapterInfoParser instance;

    private final ResponseData doc;

    public ChapterInfoParser(ResponseData doc) {
        this.doc = doc;
    }

    public static synchronized ChapterInfoParser getInstance() {
        if (instance == null) {
            // The shared instance holds no document, so its parse() always returns null; only
            // parse(data) is useful on it.
            instance = new ChapterInfoParser(null);
        }
        return instance;
    }

    /**
     * The reply element (Response.XxxRsp), or null.
     */
    static XmlNode getReply(ResponseData data) {
        if (data == null) {
            return null;
        }
        ArrayList<XmlNode> nodes = data.getNodes("Response.*");
        // A response with no child of Response gives null rather than an exception.
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    public ChapterInfo2Rsp parse() {
        XmlNode reply = getReply(doc);
        return reply == null ? null : new ChapterInfo2Rsp(reply);
    }

    public ChapterInfoRsp parse(ResponseData data) {
        XmlNode reply = getReply(data);
        return reply == null ? null : new ChapterInfoRsp(reply);
    }
}
