/*
 * Requests the chapter list of a preset book and turns the reply into a what-77 message. Code 2016
 * carries a product description in obj. Any other code puts the parsed document in the result
 * Bundle, and code 0 also builds a list of DownloadChapterItem from the chapter nodes. The reply
 * file goes to HttpUtils.deleteFile once it has been read.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.book.model.DownloadChapterItem;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.parser.ContentProductInfoParser;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * Asks for the chapters of a preset book (batchDownloadFascicle): posts what 77 with the code in
 * arg2, the chapter list on 0 (Response.BatchDownloadFascicleRsp.ChapterList.Chapter), the product
 * on 2016.
 */
public class PresetRequest extends AbsPresenter {

    public PresetRequest(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "batchDownloadFascicle";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 77;
            // The code goes in arg2, as in BatchRequest.
            msg.arg2 = Integer.valueOf(successCode);
            String fileName = getFilePath();
            if (msg.arg2 == 2016) {
                msg.obj = ContentProductInfoParser.parse(fileName);
            } else {
                ResponseData doc = getResponseData();
                // Stored under "doc" even when null; result must not be null on this branch.
                result.putSerializable("doc", doc);
                // Example: code "0" with three Chapter nodes gives a list of three items; a
                // nonzero code such as 1, or a null document, leaves obj null.
                if (msg.arg2 == 0 && doc != null) {
                    ArrayList<DownloadChapterItem> chapters = new ArrayList<DownloadChapterItem>();
                    // Each node that getNodes returns for this path yields one item holding six
                    // child texts, kept in the order getNodes gives.
                    for (XmlNode node : doc.getNodes("Response.*.ChapterList.Chapter")) {
                        DownloadChapterItem item = new DownloadChapterItem();
                        item.contentId = node.getChildText("contentId");
                        item.chapterId = node.getChildText("chapterId");
                        item.fascicleId = node.getChildText("fascicleId");
                        item.fascicleName = node.getChildText("fascicleName");
                        item.downloadUrl = node.getChildText("downloadUrl");
                        item.size = node.getChildText("size");
                        chapters.add(item);
                    }
                    msg.obj = chapters;
                }
            }
            // Runs after both branches so that each reads the file first.
            HttpUtils.deleteFile(fileName);
            msg.setData(result);
            handler.sendMessage(msg);
        }
    }
}
