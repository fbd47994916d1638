/*
 * Holds what one reply element says about a download: its own auth fields plus the chapter fields
 * inherited from BatchDownloadChapterInfo, all filled in the constructor from child texts. A
 * missing or non-numeric number reads as 0, so a zero size, charge mode or total may mean the
 * element lacked it.
 */
package com.obletec.bplusc.presenter.auth;

import com.obletec.bplusc.presenter.model.BatchDownloadChapterInfo;
import com.obletec.bplusc.presenter.xml.XmlNode;

/**
 * The download authentication of one content or chapter: where to fetch it and the order it was
 * charged to. Also one chapter of a batchDownloadChapter reply.
 */
public class DownloadAuthResult extends BatchDownloadChapterInfo {

    private String authUrl;

    private String sessionId;

    private long contentSize;

    private int chargeMode;

    private String transactionId;

    private String orderResult;

    /**
     * Reads the element that holds authUrl, sessionId, contentSize, ... (and for a chapter of a
     * batch contentId, chapterId, downloadUrl, chapterUrl, catalogId, contentType, total).
     */
    public DownloadAuthResult(XmlNode node) {
        authUrl = node.getChildText("authUrl");
        sessionId = node.getChildText("sessionId");
        contentSize = parseLong(node.getChildText("contentSize"));
        chargeMode = (int) parseLong(node.getChildText("chargeMode"));
        transactionId = node.getChildText("transactionId");
        orderResult = node.getChildText("orderResult");
        // Both field groups are read from the same element whichever reply it came from, so a
        // downloadContent reply and a batch chapter each leave the other group without values.
        contentId = node.getChildText("contentId");
        chapterId = node.getChildText("chapterId");
        downloadUrl = node.getChildText("downloadUrl");
        chapterUrl = node.getChildText("chapterUrl");
        catalogId = node.getChildText("catalogId");
        contentType = node.getChildText("contentType");
        total = (int) parseLong(node.getChildText("total"));
    }

    /**
     * Long.parseLong also throws NumberFormatException when the text is null, so a missing value
     * gives 0 just as text with spaces or units does; "1024" gives 1024 and "12KB" gives 0.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getContentSize() {
        return contentSize;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOrderResult() {
        return orderResult;
    }
}
