// Stand-in for iFlytek TTS (com.iflytek.cloud.*): told when a synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    /** @param code 0 when the synthesizer is ready. */
    void onInit(int code);
}
