/*
 * Stand-in for the iFlytek MSC SDK's SpeechUtility (com.iflytek.cloud.SpeechUtility): the SDK's
 * start-up with the app id, server and library parameters. Android's TextToSpeech needs none of
 * them, so the utility keeps nothing.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
