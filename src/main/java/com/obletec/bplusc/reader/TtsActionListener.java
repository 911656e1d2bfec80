package com.obletec.bplusc.reader;

/**
 * Told of the read-aloud panel's actions: play, more, finish, voice source and sleep timers
 * (onTtsAction), and the voice chosen in the voice list (onReaderAction).
 */
public interface TtsActionListener {

    /**
     * Panel actions; the voice chosen in the list comes through onReaderAction instead.
     */
    void onTtsAction(ReaderAction action);

    void onReaderAction(ReaderAction action);
}
