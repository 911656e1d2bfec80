package com.obletec.bplusc.reader.book;

/**
 * Actions of the text-selection menu.
 */
public enum ReaderMenuAction {
    /**
     * Passed to ReaderMenuListener.onAction and ShareListener.onShareAction.
     */
    NOTE, SHARE, COPY
}
