package com.obletec.bplusc.reader.listeningbook;

/**
 * Told when the read-aloud sleep timer runs out.
 */
public interface ListeningBookCallback {

    /**
     * Called on the main thread, from the task SleepTimer posts.
     */
    void onTimeUp();
}
