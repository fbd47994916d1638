/*
 * Stand-in for the Getui push SDK's PushManager (obfuscated as com.igexin.c.a_2 in the SDK jar),
 * which no registry serves: only the members the app calls. The push service runs from a(Context)
 * to b(Context); while it runs it has a client id (c), made from the device's ANDROID_ID, and
 * takes the app's upstream messages (the push statistics), which it logs under its tag. Pushes and client ids reach the app as the
 * service delivers them: a broadcast to GexinSdkMsgReceiver with the bundle it reads.
 */
package com.igexin.c;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.igexin.sdk.aidl.ClientidInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class a_2 {

    private static final String TAG = "GetuiPushManager";

    private static a_2 instance;

    private boolean started;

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
        started = true;
        Log.d(TAG, "push service started");
    }

    /** Stops the push service. */
    public void b(Context context) {
        started = false;
        Log.d(TAG, "push service stopped");
    }

    /** Turns push on (true) or off (false) for the current client. */
    public void a(Context context, boolean on) {
        Log.d(TAG, "push " + (on ? "on" : "off"));
    }

    /** Sets whether the SDK may run in the background; nothing to do without the service. */
    public void b(Context context, boolean background) {
        Log.d(TAG, "background " + background);
    }

    /** The client id the push service assigns the device it runs on; none while the service is stopped. */
    public ClientidInfo c(Context context) {
        if (!started) {
            return null;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new ClientidInfo(UUID.nameUUIDFromBytes(String.valueOf(device).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", ""));
    }

    /** Sends an upstream message; only while the service runs. */
    public boolean a(Context context, String taskId, byte[] message) {
        if (!started) {
            Log.d(TAG, "message " + taskId + " not sent, push service stopped");
            return false;
        }
        Log.d(TAG, "message " + taskId + " sent: " + new String(message, StandardCharsets.UTF_8));
        return true;
    }
}
