/*
 * Stand-in for the iFlytek MSC SDK's InitListener (com.iflytek.cloud.InitListener): told when the
 * synthesizer (here Android's TextToSpeech) is ready.
 */
package com.iflytek.cloud;

public interface InitListener {

    /** @param code 0 when the engine started, otherwise an error code */
    void onInit(int code);
}
