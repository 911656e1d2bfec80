package com.obletec.bplusc.reader.book;

/**
 * Told which button of the ShareToolBar was pressed.
 */
public interface ShareListener {
    /**
     * action is one of the ReaderMenuAction buttons: NOTE, SHARE or COPY.
     */
    void onShareAction(ReaderMenuAction action);
}
