/*
 * Stand-in for the iFlytek MSC SDK's SpeechError (com.iflytek.cloud.SpeechError): a synthesis
 * error reported to SynthesizerListener.onCompleted.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
