/*
 * Stand-in for the emagsoftware SMS SDK's send callback (cn.emagsoftware.sms.receiver.SmsSendCallback):
 * the SDK reports each send through c() when it went out and d() when it failed.
 */
package cn.emagsoftware.sms.receiver;

import android.content.Context;

public abstract class SmsSendCallback {

    protected final Context context;

    public SmsSendCallback(Context context) {
        this.context = context;
    }

    /** The message was sent. */
    public abstract void c(String phoneNum, String content);

    /** The message could not be sent. */
    public abstract void d(String phoneNum, String content);
}
