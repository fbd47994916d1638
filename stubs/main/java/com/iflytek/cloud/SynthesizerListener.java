/*
 * Stand-in for the iFlytek MSC SDK's SynthesizerListener (com.iflytek.cloud.SynthesizerListener):
 * the playback events of SpeechSynthesizer.startSpeaking, delivered on the main thread.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    /**
     * @param percent  how much of the text has been spoken
     * @param beginPos start of the part being spoken (character offset in the text)
     * @param endPos   end of that part
     */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** @param error null when the whole text was spoken */
    void onCompleted(SpeechError error);
}
