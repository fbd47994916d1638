/*
 * Requests a chapter's page data and posts what 14 with a payload chosen by the result code. The
 * reply file is read by a parser that depends on the code and is then handed to
 * HttpUtils.deleteFile before the message goes out.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.presenter.parser.ContentProductInfoParser;

/**
 * Fetches the pages of a chapter for the book reader: posts what 14 with the ChapterInfo2Rsp on
 * code 0, the ContentProductInfo on 2016.
 */
public class ChapterInfo2Presenter extends AbsPresenter {

    public ChapterInfo2Presenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "getChapterInfo2";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 14;
            msg.arg1 = Integer.valueOf(successCode);
            String fileName = getFilePath();
            // Code 0 is parsed with ContentInfoParser and 2016 with ContentProductInfoParser; any
            // other code, such as 5, posts with obj left null.
            if (msg.arg1 == 0) {
                msg.obj = ContentInfoParser.parse(fileName);
            } else if (msg.arg1 == 2016) {
                msg.obj = ContentProductInfoParser.parse(fileName);
            }
            // Placed after the parsing so that the file is read first.
            HttpUtils.deleteFile(fileName);
            handler.sendMessage(msg);
        }
    }
}
