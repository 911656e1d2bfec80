package com.obletec.bplusc.reader.book.booknote;

/**
 * Told by AdjustResizedLayout when the soft keyboard opens or closes.
 */
public interface SoftKeyboardListener {
    /**
     * keyboardHeight is 0 when visible is false. rootHeight is always the new layout height.
     */
    void adjustForSoftKeyboard(boolean visible, int keyboardHeight, int rootHeight);
}
