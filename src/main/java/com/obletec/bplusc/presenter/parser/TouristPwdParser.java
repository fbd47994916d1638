/*
 * Reads the aesPassword text from a saved reply file: DocumentParser reads the file,
 * ChapterInfoParser.getReply picks the reply element, and its first aesPassword child gives the
 * value.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.xml.XmlNode;

/**
 * Reads the tourist password of a saved bindAccount reply (Response.BindAccountRsp.aesPassword).
 */
public class TouristPwdParser {

    /**
     * Null when the file cannot be read or has no password.
     */
    public static String parse(String fileName) {
        XmlNode reply = ChapterInfoParser.getReply(new DocumentParser().parse(fileName));
        return reply == null ? null : reply.getChildText("aesPassword");
    }
}
