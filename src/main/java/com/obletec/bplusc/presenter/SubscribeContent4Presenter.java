/*
 * Posts the subscribeContent4 action's code to the Handler tagged 10, with the caller's Bundle as
 * message data. When the Bundle's isXML flag is set, requestData first parses the file named under
 * "filename" through parseDocument and stores the ResponseData under "doc" in that same Bundle.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;

/*
 * 订阅接口4
 */
public class SubscribeContent4Presenter extends AbsPresenter {

    protected final String tag = "SubscribeContent4Presenter";

    public SubscribeContent4Presenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getActionName() {
        return "subscribeContent4";
    }

    @Override
    public void requestData(String filePath, Bundle args) {
        if (!enabled) {
            handler = null;
        }
        if (handler != null && filePath != null) {
            Message message = Message.obtain();
            // args must be non-null here; a missing filename key gives null, which parseDocument
            // turns into a null doc.
            String fileName = args.getString("filename");
            Logger.error(tag, "filename : " + fileName);
            boolean isXML = args.getBoolean("isXML");

            // 解析xml
            if (isXML) {
                Logger.debug(tag, "getSaxData.......");
                // The Bundle is modified in place, so the caller's object also gains the doc
                // entry; a null doc is stored when parsing fails.
                args.putSerializable("doc", parseDocument(fileName));
                // Passed to deleteFile only after parseDocument has closed its stream.
                HttpUtils.deleteFile(fileName);
            }

            message.setData(args);
            message.arg1 = Integer.valueOf(filePath);
            message.what = 10;
            handler.sendMessage(message);
        }
    }

    // 解析流，获取doc对象
    protected ResponseData parseDocument(String fileName) {
        // Returns null when the inherited data field is null, when fileName is null, or when
        // opening or parsing throws; such errors are logged, not rethrown.
        ResponseData doc = null;
        if (data != null) {
            StringBuilder wholefile = null;
            if (fileName != null) {
                wholefile = new StringBuilder(fileName);
            }

            FileInputStream fis = null;
            try {
                if (wholefile != null) {
                    fis = new FileInputStream(new File(wholefile.toString()));
                    DocumentParser helper = new DocumentParser();
                    doc = helper.parse(fis, wholefile.toString());
                }
            } catch (Exception e) {
                Logger.error(tag, "get doc from filename error : " + e.toString());
            } finally {
                // The stream is closed whether or not parsing succeeded.
                try {
                    if (fis != null) {
                        fis.close();
                        fis = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return doc;
    }

}
