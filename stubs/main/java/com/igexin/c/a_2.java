/*
 * Stand-in for the Getui push SDK's PushManager (obfuscated as com.igexin.c.a_2 in the SDK jar),
 * which no registry serves: only the members the app calls. There is no push service here, so
 * the calls are only logged and no client id is ever issued.
 */
package com.igexin.c;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.aidl.ClientidInfo;

public class a_2 {

    private static final String TAG = "GetuiPushManager";

    private static a_2 instance;

    private boolean pushOn;

    private a_2() {
    }

    /** The PushManager instance. */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Starts the push service. */
    public void a(Context context) {
        pushOn = true;
        Log.d(TAG, "push service started");
    }

    /** Stops the push service. */
    public void b(Context context) {
        pushOn = false;
        Log.d(TAG, "push service stopped");
    }

    /** Turns push on (true) or off (false) for the current client. */
    public void a(Context context, boolean on) {
        pushOn = on;
        Log.d(TAG, "push " + (on ? "on" : "off"));
    }

    /** Sets whether the SDK may run in the background; nothing to do without the service. */
    public void b(Context context, boolean background) {
        Log.d(TAG, "background " + background);
    }

    /** The client id the push service assigned; none is ever assigned here. */
    public ClientidInfo c(Context context) {
        return null;
    }

    /** Sends an upstream message; without the service nothing is sent. */
    public boolean a(Context context, String taskId, byte[] message) {
        Log.d(TAG, "message " + taskId + " not sent, push " + (pushOn ? "on" : "off"));
        return false;
    }
}
