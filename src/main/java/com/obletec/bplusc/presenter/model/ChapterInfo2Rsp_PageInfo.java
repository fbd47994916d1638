/*
 * Holds one page read from a PageList.Page element. Its numbers are parsed by
 * ChapterInfo2Rsp.toInt, so missing ones become 0. offset is package-private so that
 * ChapterInfo2Rsp.getPageOffset can read it directly.
 */
package com.obletec.bplusc.presenter.model;

import com.neusoft.html.HtmlDocumentRsp;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.io.Serializable;

/**
 * One page of a chapter (PageList.Page of the reply): its id, index, character offset and HTML
 * content, and the document the reader parsed from it.
 */
public class ChapterInfo2Rsp_PageInfo implements Serializable {

    private String pageId;

    private int pageIndex;

    int offset;

    private String content;

    /**
     * Being transient, the parsed document is not serialized, so after deserialization getDocument
     * returns null until setDocument is called again.
     */
    private transient HtmlDocumentRsp document;

    public ChapterInfo2Rsp_PageInfo(XmlNode node) {
        pageId = node.getChildText("pageId");
        pageIndex = ChapterInfo2Rsp.toInt(node.getChildText("pageIndex"));
        offset = ChapterInfo2Rsp.toInt(node.getChildText("offset"));
        content = node.getChildText("content");
    }

    public String getPageId() {
        return pageId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getContent() {
        return content;
    }

    public HtmlDocumentRsp getDocument() {
        return document;
    }

    public void setDocument(HtmlDocumentRsp document) {
        this.document = document;
    }
}
