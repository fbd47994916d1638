/*
 * Requests a chapter's information and posts what 2 with the result code, the autoStart flag in
 * arg2 and the parsed reply document.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Fetches a chapter's information (contentId, chapterId): posts what 2 with the reply document.
 */
public class ChapterInfoPresenter extends AbsPresenter {

    public ChapterInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getChapterInfo";
    }

    /**
     * arg2 is 1 when the download service started this request by itself (autoStart).
     */
    @Override
    public void handleResult(String successCode, Bundle result) {
        // Clearing the handler here is permanent for this instance.
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = Integer.valueOf(successCode);
            msg.arg2 = autoStart ? 1 : 0;
            // Unlike ChapterInfo2Presenter, this hook leaves the reply file in place.
            msg.obj = getResponseData();
            handler.sendMessage(msg);
        }
    }
}
