/*
 * Asks the server for one book's bookmarks and turns the reply into a list of maps. The request
 * leaves in the constructor. handleResult posts the result code and response data to the handler,
 * and that data can then be passed to parseBookmarks.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求一本书的用户书签（getUserBookmark），创建即发送。回复以 what 11 发给 handler，arg1 为结果码，
 * obj 为回复文档，由 parseBookmarks 读成书签表。
 */
public class BookmarkRequest extends AbsPresenter {

    public BookmarkRequest(Context context, String contentId, Handler handler) {
        super(context, handler);
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        // Sent from the constructor, so creating the object starts the request; there is no
        // separate start call.
        sendRequest(bundle);
    }

    @Override
    protected String getServiceName() {
        return "getUserBookmark";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // Once the presenter is no longer active the handler is dropped, so no message is posted
        // after that.
        if (!active) {
            handler = null;
        }

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 11;
            // successCode must be a decimal integer string, since Integer.valueOf throws on
            // anything else.
            msg.arg1 = Integer.valueOf(successCode);
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }

    /**
     * 每个书签一个 Map：contentId、chapterID、chapterName、location（位置文本）、bookmarkID
     */
    public ArrayList parseBookmarks(ResponseData response) {
        ArrayList bookmarks = new ArrayList();
        // An empty node list yields an empty list. The XML child position is stored under location
        // and contentID under contentId, so readers must use the map keys, not the XML names.
        for (XmlNode node : response.getNodes("Response.GetUserBookmarkRsp.ContentInfo")) {
            Map bookmark = new HashMap();
            bookmark.put("contentId", node.getChildText("contentID"));
            bookmark.put("chapterID", node.getChildText("chapterID"));
            bookmark.put("chapterName", node.getChildText("chapterName"));
            bookmark.put("location", node.getChildText("position"));
            bookmark.put("bookmarkID", node.getChildText("bookmarkID"));
            bookmarks.add(bookmark);
        }
        return bookmarks;
    }
}
