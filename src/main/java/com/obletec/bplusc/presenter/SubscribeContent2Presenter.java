/*
 * Posts the subscribeContent2 action's data to the Handler tagged 9, choosing the message object
 * from the code and contentType: for codes 0, 2017 and 2022 a BOOK_READER presenter parses the
 * file at getFilePath() with ContentInfoParser, otherwise getResult() is attached.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.httpservice.download.HttpUtils;

/*
 * 订阅接口2
 */
public class SubscribeContent2Presenter extends AbsPresenter {

    /**
     * Public field read by requestData; when null or any type other than BOOK_READER, the three
     * codes fall back to getResult().
     */
    public ContentType contentType;

    public SubscribeContent2Presenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getActionName() {
        return "subscribeContent2";
    }

    @Override
    public void requestData(String filePath, Bundle args) {
        if (!enabled) {
            handler = null;
        }
        if (handler != null && filePath != null) {
            Message message = Message.obtain();
            message.arg1 = Integer.parseInt(filePath);
            message.what = 9;

            // Example: code 2017 with BOOK_READER gives obj set to the parsed content and the path
            // passed to deleteFile; code 2017 with another type, or code 5 with any type, gives
            // obj set to getResult().
            switch (message.arg1) {
            case 0:
                if (contentType == ContentType.BOOK_READER) { // 阅读器
                    String fileName = getFilePath();
                    message.obj = ContentInfoParser.parse(fileName);
                    // deleteFile is called only after the parser has read the file.
                    HttpUtils.deleteFile(fileName);
                } else {
                    message.obj = getResult();
                }
                break;
            case 2017:
                if (contentType == ContentType.BOOK_READER) { // 阅读器
                    String fileName = getFilePath();
                    message.obj = ContentInfoParser.parse(fileName);
                    HttpUtils.deleteFile(fileName);
                } else {
                    message.obj = getResult();
                }
                break;
            case 2022:
                if (contentType == ContentType.BOOK_READER) { // 阅读器
                    String fileName = getFilePath();
                    message.obj = ContentInfoParser.parse(fileName);
                    HttpUtils.deleteFile(fileName);
                } else {
                    message.obj = getResult();
                }
                break;
            default:
                message.obj = getResult();
            }
            handler.sendMessage(message);
        }
    }
}
