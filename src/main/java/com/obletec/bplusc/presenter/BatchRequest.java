/*
 * Sends a batch chapter-download request and posts what 94, whose payload depends on the code.
 * Code 2016 carries a parsed product description in obj; any other code carries the reply document
 * in the result Bundle. The reply file is handed to HttpUtils.deleteFile before posting.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.parser.ContentProductInfoParser;

/**
 * Asks for the download authentication of several chapters (batchDownloadChapter): posts what 94
 * with the code in arg2, the reply document as "doc" and the product on 2016.
 */
public class BatchRequest extends AbsPresenter {

    public BatchRequest(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getServiceName() {
        return "batchDownloadChapter";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        if (!active)
            handler = null;

        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.what = 94;
            // Here the code goes in arg2, unlike most presenters, which use arg1.
            msg.arg2 = Integer.valueOf(successCode);
            String fileName = getFilePath();
            if (msg.arg2 == 2016) {
                msg.obj = ContentProductInfoParser.parse(fileName);
            } else {
                // result must not be null on this branch; the document may be null when parsing
                // fails.
                result.putSerializable("doc", getResponseData());
            }
            // Runs after both parse paths so that each reads the file first.
            HttpUtils.deleteFile(fileName);
            msg.setData(result);
            handler.sendMessage(msg);
        }
    }
}
