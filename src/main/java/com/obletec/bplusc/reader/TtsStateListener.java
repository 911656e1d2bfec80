package com.obletec.bplusc.reader;

/**
 * Told when the read-aloud notification's button asks to start or to pause.
 */
public interface TtsStateListener {

    void onTtsStart();

    /**
     * Pausing comes as its own call, never as a second onTtsStart.
     */
    void onTtsPause();
}
