/*
 * Posts the subscribeFascicle action's data tagged 24, putting getResult() under "doc" and the
 * fascicleId captured by loadArguments into the caller's Bundle, which becomes the message data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*
 * 订阅分册
 */
public class SubscribeFasciclePresenter extends AbsPresenter {

    protected final String tag = "SubscribeFasciclePresenter";
    /**
     * Null until loadArguments reads a fascicleId key; it stays null if the key is absent.
     */
    private String fascicleId;

    public SubscribeFasciclePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public String getActionName() {
        return "subscribeFascicle";
    }

    @Override
    public void requestData(String filePath, Bundle args) {
        if (!enabled) {
            handler = null;
        }
        if (handler != null && filePath != null) {
            Message message = Message.obtain();
            // args must be non-null; it is changed in place before being attached.
            args.putSerializable("doc", getResult());
            args.putSerializable("fascicleId", fascicleId);
            message.setData(args);
            message.arg1 = Integer.valueOf(filePath);
            message.what = 24;
            handler.sendMessage(message);
        }
    }

    @Override
    public void loadArguments(Bundle args) {
        fascicleId = args.getString("fascicleId");
        super.loadArguments(args);
    }

}
