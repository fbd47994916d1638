/*
 * Sends the subscribeContent action's code to the Handler as a code-only message tagged 8, then
 * passes the path from getFilePath() to HttpUtils.deleteFile.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;

/*
 * 订阅接口
 */
public class SubscribeContentPresenter extends AbsPresenter {

    protected final String tag = "SubscribeContentPresenter";

    public SubscribeContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getActionName() {
        return "subscribeContent";
    }

    @Override
    public void requestData(String filePath, Bundle args) {
        if (!enabled) {
            handler = null;
        }
        if (handler != null && filePath != null) {
            Message message = Message.obtain();
            message.arg1 = Integer.valueOf(filePath);
            message.what = 8;
            handler.sendMessage(message);
            // Runs after the send and without reading the file; when disabled or when filePath is
            // null it is not reached.
            HttpUtils.deleteFile(getFilePath());
        }
    }
}
