/*
 * Stand-in for the emagsoftware SMS SDK's sender (cn.emagsoftware.sms.a_2): hands the text on to
 * android.telephony.SmsManager and reports the sent result of every part back to the callback.
 */
package cn.emagsoftware.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

import cn.emagsoftware.sms.receiver.SmsSendCallback;

public final class a_2 {

    private static final String ACTION_SENT = "cn.emagsoftware.sms.SENT";

    private static int sequence;

    private a_2() {
    }

    /**
     * Sends text to phone; callback.c() once every part went out, callback.d() on the first part
     * that failed or when the send could not start.
     */
    public static void a(Context context, final String phone, final String text, final SmsSendCallback callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String action = ACTION_SENT + "." + (++sequence);
        try {
            SmsManager smsManager = SmsManager.getDefault();
            final ArrayList<String> parts = smsManager.divideMessage(text);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                private int remaining = parts.size();

                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (getResultCode() != Activity.RESULT_OK) {
                        remaining = 0;
                        appContext.unregisterReceiver(this);
                        if (callback != null) {
                            callback.d(phone, text);
                        }
                    } else if (--remaining == 0) {
                        appContext.unregisterReceiver(this);
                        if (callback != null) {
                            callback.c(phone, text);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(action);
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            for (int i = 0; i < parts.size(); i++) {
                Intent sent = new Intent(action).setPackage(appContext.getPackageName());
                sentIntents.add(PendingIntent.getBroadcast(appContext, i, sent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
            }
            if (parts.size() > 1) {
                smsManager.sendMultipartTextMessage(phone, null, parts, sentIntents, null);
            } else {
                smsManager.sendTextMessage(phone, null, text, sentIntents.get(0), null);
            }
        } catch (Exception e) {
            Log.w("emagsoftware.sms", "send failed: " + e);
            if (callback != null) {
                callback.d(phone, text);
            }
        }
    }
}
