/*
 * Parses a saved reply file and wraps its first reply element in a ContentProductInfo.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.xml.XmlNode;

/**
 * Reads the product of a saved reply (getContentProductInfo, or any reply answered 2016).
 */
public class ContentProductInfoParser {

    /**
     * Null when the file cannot be read.
     */
    public static ContentProductInfo parse(String fileName) {
        // A null document from an unreadable file passes through getReply, which returns null for
        // it.
        XmlNode reply = ChapterInfoParser.getReply(new DocumentParser().parse(fileName));
        return reply == null ? null : new ContentProductInfo(reply);
    }
}
