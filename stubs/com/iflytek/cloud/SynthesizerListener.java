// Stand-in for iFlytek TTS (com.iflytek.cloud.*): the callbacks of one synthesis, in speaking
// order: onSpeakBegin, onBufferProgress / onSpeakProgress over the text, onCompleted.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    /** @param progress percent of the text buffered; beginPos/endPos: the span just buffered */
    void onBufferProgress(int progress, int beginPos, int endPos, String info);

    /** @param progress percent of the text spoken; beginPos/endPos: the span being spoken */
    void onSpeakProgress(int progress, int beginPos, int endPos);

    /** @param error null when the whole text was spoken */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
