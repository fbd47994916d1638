/*
 * Asks the getReloadChapterInfo service for a chapter again and, on code 0, copies the content,
 * file and image URLs, the image size and the image and page lists into the caller's chapterInfo,
 * marking it reloaded. An active presenter then always tells the handler with what 13 and the code
 * in arg1, so the receiver must check arg1 before using the updated chapterInfo.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.data.ResponseData;

/**
 * 获取重载章节内容信息
 *
 */
public class ReloadChapterInfoPresenter2 extends AbsPresenter {

    /**
     * Set by the caller before the request; when it is null the reply is still parsed and the
     * message still sent, but nothing is stored.
     */
    public ChapterInfo2Rsp chapterInfo;

    public ReloadChapterInfoPresenter2(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getReloadChapterInfo";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // When inactive, the handler is dropped and neither the copy nor the message happens.
        if (!active) {
            handler = null;
        } else {
            if (handler != null && successCode != null) {
                int code = Integer.valueOf(successCode);
                // Only code 0 parses the reply; the data is released right after parsing, so the
                // fields below come from rsp alone.
                if (code == 0) {
                    Message msg = Message.obtain();
                    ResponseData data = getResponseData();
                    ChapterInfoParser parser = new ChapterInfoParser(data);
                    ChapterInfo2Rsp rsp = parser.parse();
                    data.release();
                    if (chapterInfo != null) {
                        chapterInfo.setContentUrl(rsp.getContentUrl());
                        chapterInfo.setFileUrl(rsp.getFileUrl());
                        chapterInfo.setImageUrl(rsp.getImageUrl());
                        chapterInfo.setImageSize(rsp.getImageSize());
                        // The lists are assigned by reference, so chapterInfo and rsp share the
                        // same list objects.
                        chapterInfo.imageList = rsp.imageList;
                        chapterInfo.pageList = rsp.pageList;
                        // This flag marks chapterInfo as filled by a reload.
                        chapterInfo.reloaded = true;
                    }
                }
            }

            // Runs for any code, 0 or not, after the copy, so when the handler sees 0 the
            // chapterInfo fields are already set.
            if (handler != null && successCode != null) {
                Message msg = Message.obtain();
                msg.what = 13;
                msg.arg1 = Integer.valueOf(successCode);
                handler.sendMessage(msg);
            }
        }
    }
}
