/*
 * Reports the markContent result to the Handler with what 65 and the code in arg1. The
 * getResponseData() value is attached as obj only for codes "0" and "7102"; for any other code obj
 * stays null.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MarkContentPresenter extends AbsPresenter {
    protected final String logTag = "MarkContentPresenter";
    
    public MarkContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getServiceName() {
        return "markContent";
    }

    @Override
    public void handleResult(String successCode, Bundle result) {
        // An inactive presenter drops its handler, so nothing is sent.
        if (!active)
            handler = null;
        
        if (handler != null && successCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(successCode);
            msg.what = 65;
            //只有返回码为"0"或"7102"时才附带解析结果
            if (successCode.equalsIgnoreCase("0") || successCode.equalsIgnoreCase("7102")) {
                msg.obj = getResponseData();
            }
           
            handler.sendMessage(msg);
        }
    }

}
