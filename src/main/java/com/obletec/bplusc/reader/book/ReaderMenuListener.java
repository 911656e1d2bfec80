package com.obletec.bplusc.reader.book;

/**
 * Told what the user chose in the text-selection menu, or that the selection was dropped.
 */
public interface ReaderMenuListener {
    void onAction(ReaderMenuAction action);

    /**
     * Called instead of onAction when the selection is dropped without a choice.
     */
    void onCancel();
}
