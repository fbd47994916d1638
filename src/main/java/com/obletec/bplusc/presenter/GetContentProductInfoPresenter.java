/*
 * Turns the getContentProductInfo code into a Handler message tagged 12: the string argument is
 * parsed as a code, and only when that code is 0 is the file at getFilePath() parsed by
 * ContentProductInfoParser and attached.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.parser.ContentProductInfoParser;
import com.obletec.bplusc.httpservice.download.HttpUtils;

/*
 * 获取内容产品信息
 */
public class GetContentProductInfoPresenter extends AbsPresenter {

    protected final String tag = "getContentProductInfoPresenter";

    public GetContentProductInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getActionName() {
        return "getContentProductInfo";
    }

    @Override
    public void requestData(String filePath, Bundle args) {
        if (!enabled) {
            handler = null;
        }
        if (handler != null && filePath != null) {
            Message message = Message.obtain();
            message.arg1 = Integer.valueOf(filePath);
            message.what = 12;
            // For any nonzero code obj stays null, so the receiver gets only the code and this
            // method does not touch the file.
            if (message.arg1 == 0) {
                String fileName = getFilePath();
                message.obj = ContentProductInfoParser.parse(fileName);
                HttpUtils.deleteFile(fileName);
            }
            handler.sendMessage(message);
        }
    }
}
