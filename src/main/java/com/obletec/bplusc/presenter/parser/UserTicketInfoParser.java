/*
 * Turns a saved reply file into a TicketInfo: the file is parsed, ChapterInfoParser.getReply
 * selects the reply element, and its amount text becomes the ticket amount.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.reader.TicketInfo;

/**
 * Reads a saved getUserTicketInfo reply (Response.GetUserTicketInfoRsp.amount, in cents).
 */
public class UserTicketInfoParser {

    /**
     * Null when the file cannot be read or the amount is missing.
     */
    public static TicketInfo parse(String fileName) {
        XmlNode reply = ChapterInfoParser.getReply(new DocumentParser().parse(fileName));
        String amount = reply == null ? null : reply.getChildText("amount");
        // The amount is trimmed by getText, so " 150 " gives 150. Text that is not a whole number,
        // such as "12.5" or an empty element, makes Integer.parseInt throw NumberFormatException.
        return amount == null ? null : new TicketInfo(Integer.parseInt(amount));
    }
}
