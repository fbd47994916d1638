/*
 * Stand-in for the iFlytek MSC SDK's SpeechUtility (com.iflytek.cloud.SpeechUtility): the SDK's
 * start-up with the app id, server and library parameters. Android's TextToSpeech needs none of
 * them; the utility only keeps them.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final Context context;

    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context, params);
        return utility;
    }
}
