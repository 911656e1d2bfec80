package com.obletec.bplusc.reader;

/**
 * Told which button of the reader's "more" panel was pressed.
 */
public interface ReaderButtonListener {

    /**
     * The action comes from the tapped button's tag and is never null.
     */
    void onToolClick(ReaderAction action);
}
