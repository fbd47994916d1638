/*
 * Asks the getReloadChapterInfo service for a chapter again and writes the returned content and
 * file URLs into the caller's chapterInfo object. The handler gets a message with what 13 and arg1
 * 0 only when the code is 0, chapterInfo is set and the new content URL is non-empty; every other
 * outcome, a non-zero code included, sends nothing.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.util.StringUtil;

/**
 * 获取内容正文重载章节内容信息
 *
 */
public class GetReloadChapterInfoPresenter extends AbsPresenter {

    /**
     * Set by the caller before the request; the reply's two URLs are written into it, and while it
     * is null no message is sent.
     */
    public ChapterInfo2Rsp chapterInfo;

    public GetReloadChapterInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getReloadChapterInfo";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler == null || successCode == null) {
            return;
        }

        int code = Integer.valueOf(successCode);
        if (code != 0) {
            return;
        }

        Message msg = Message.obtain();
        ResponseData data = getResponseData();
        ChapterInfoParser parser = new ChapterInfoParser(data);
        ChapterInfo2Rsp rsp = parser.parse();
        // The response data is released right after parsing, so only rsp is read from here on.
        data.release();
        if (chapterInfo != null) {
            chapterInfo.setContentUrl(rsp.getContentUrl());
            chapterInfo.setFileUrl(rsp.getFileUrl());
            if (!StringUtil.isEmpty(rsp.getContentUrl())) {
                msg.what = 13;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }
    }
}
