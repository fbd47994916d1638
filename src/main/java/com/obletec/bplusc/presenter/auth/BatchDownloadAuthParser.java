/*
 * Turns each Chapter element of a batch reply into a DownloadAuthResult and keeps document order.
 * The "*" step lets any reply element name under Response match.
 */
package com.obletec.bplusc.presenter.auth;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * Reads the chapters of a batchDownloadChapter reply
 * (Response.BatchDownloadChapterRsp.ChapterList.Chapter).
 */
public class BatchDownloadAuthParser {

    /**
     * Null when there is no document.
     */
    public static ArrayList<DownloadAuthResult> parse(ResponseData doc) {
        if (doc == null) {
            return null;
        }
        // An empty list, not null, when the document has no matching chapters or has been
        // released.
        ArrayList<DownloadAuthResult> results = new ArrayList<DownloadAuthResult>();
        for (XmlNode node : doc.getNodes("Response.*.ChapterList.Chapter")) {
            results.add(new DownloadAuthResult(node));
        }
        return results;
    }
}
