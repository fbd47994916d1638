/*
 * Parses a saved reply file and returns the text of its lastImei child, recording what it found in
 * a static message on every call.
 */
package com.obletec.bplusc.presenter.parser;

import android.content.Context;

import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.xml.XmlNode;

/**
 * Reads a saved uploadTerminalInfo reply: the IMEI the server had for this terminal
 * (Response.UploadTerminalInfoRsp.lastImei).
 */
public class TerminalInfoParser {

    /**
     * What the last reply read held, for error reports.
     */
    public static String reportMessage;

    /**
     * @param fileName the saved reply
     * @return null when the file cannot be read or has no IMEI
     */
    public static String getLastImei(Context context, String fileName) {
        XmlNode reply = ChapterInfoParser.getReply(new DocumentParser().parse(fileName));
        String lastImei = reply == null ? null : reply.getChildText("lastImei");
        // Overwritten on every call, even when nothing was found, where it ends in
        // "lastImei=null"; it holds only the most recent call's result.
        reportMessage = "uploadTerminalInfo lastImei=" + lastImei;
        return lastImei;
    }
}
