/*
 * Reads the title and message children of a submitMonthlyTicket reply into a ContentLoader. It
 * reads them the same way for an applied ticket and for a confirmation request.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.reader.ContentLoader;

/**
 * Reads submitMonthlyTicket replies (Response.SubmitMonthlyTicketRsp: title, message).
 */
public class MonthlyTicketParser {

    private static MonthlyTicketParser instance;

    public static synchronized MonthlyTicketParser getInstance() {
        if (instance == null) {
            instance = new MonthlyTicketParser();
        }
        return instance;
    }

    /**
     * The result of an applied ticket; null without a reply element.
     */
    public ContentLoader parseApplyResult(ResponseData doc) {
        XmlNode reply = ChapterInfoParser.getReply(doc);
        return reply == null ? null : new ContentLoader(reply.getChildText("title"), reply.getChildText("message"));
    }

    /**
     * The confirmation asked for (code 7107): its title and message.
     */
    public ContentLoader parseConfirmInfo(ResponseData doc) {
        // The confirmation carries the same title and message children, so it reuses the apply
        // parsing and likewise gives null without a reply element.
        return parseApplyResult(doc);
    }
}
