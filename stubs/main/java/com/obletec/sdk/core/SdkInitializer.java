/*
 * Stand-in for the analytics SDK's initializer (com.obletec.sdk.core.SdkInitializer), which no
 * registry serves: the app's call runs and is only logged.
 */
package com.obletec.sdk.core;

import android.app.Activity;
import android.util.Log;

public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void init(Activity activity) {
        Log.d("SdkInitializer", "init " + activity.getClass().getSimpleName());
    }
}
