package com.obletec.bplusc.reader;

/**
 * Told by the reader's tool bars what the user did: a button pressed, a toggle switched, the
 * read-aloud play state and the bar opened or closed.
 */
public interface ReaderThemeHelper {

    void onButtonClick(ReaderAction action);

    void onButtonToggle(ReaderAction action, boolean active);

    /**
     * isPlaying gives the read-aloud state after the change.
     */
    void onPlayStateChanged(boolean isPlaying, int hasNext);

    /**
     * True when the bar opened, false when it closed.
     */
    void onStateChanged(boolean isExpand);
}
