package com.obletec.bplusc.reader.listeningbook;

/**
 * Told of the audio focus actions (lose focus / regain focus) while a book is read aloud.
 */
public interface ListeningBookListener {

    /**
     * Gets the lose-focus or get-focus action string unchanged.
     */
    void notifyAction(String action);
}
