/*
 * Turns every child of the reply element into a name-to-text entry. The map is never null and is
 * empty when there is no reply.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.HashMap;

/**
 * Reads the server settings of a getDescriptions reply: one entry per element of
 * Response.GetDescriptionsRsp (pub_client_sms_switch, pub_client_msg_push_switch, ...).
 */
public class DescriptionsParser {

    public HashMap<String, Object> parse(ResponseData doc) {
        HashMap<String, Object> settings = new HashMap<String, Object>();
        XmlNode reply = ChapterInfoParser.getReply(doc);
        if (reply != null) {
            for (XmlNode node : reply.getChildren("*")) {
                // Values are stored as text; a repeated element name keeps the last one's text.
                settings.put(node.getName(), node.getText());
            }
        }
        return settings;
    }
}
