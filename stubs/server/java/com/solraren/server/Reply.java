/*
 * Stands in for the content server's reply to one request of the request API: a result code (sent
 * as the result-code header) and the document <Response><NameRsp>...</NameRsp></Response>, or for
 * the multipart requests a list of parts.
 */
package com.solraren.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Reply {

    String code = "0";
    /** Sent as x-result-msg when set. */
    String message;
    /** A session started by this reply, sent as the JSESSIONID cookie. */
    String session;
    private final String root;
    private final StringBuilder xml = new StringBuilder();
    /** Content types and bodies of a multipart reply, null for a plain one. */
    List<String> partTypes;
    List<byte[]> parts;

    Reply(String requestName) {
        root = Character.toUpperCase(requestName.charAt(0)) + requestName.substring(1) + "Rsp";
    }

    Reply code(String resultCode) {
        code = resultCode;
        return this;
    }

    /** An element holding the value's text; null gives an empty element. */
    Reply el(String name, Object value) {
        xml.append('<').append(name).append('>').append(escape(value == null ? "" : String.valueOf(value)))
                .append("</").append(name).append('>');
        return this;
    }

    Reply open(String name) {
        xml.append('<').append(name).append('>');
        return this;
    }

    Reply close(String name) {
        xml.append("</").append(name).append('>');
        return this;
    }

    /** Makes the reply multipart and adds a part. */
    Reply part(String contentType, byte[] body) {
        if (parts == null) {
            parts = new ArrayList<byte[]>();
            partTypes = new ArrayList<String>();
        }
        partTypes.add(contentType);
        parts.add(body);
        return this;
    }

    byte[] document() {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><" + root + ">" + xml + "</" + root
                + "></Response>").getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
