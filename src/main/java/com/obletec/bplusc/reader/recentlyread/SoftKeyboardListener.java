package com.obletec.bplusc.reader.recentlyread;

/**
 * Told when the soft keyboard opens or closes.
 */
public interface SoftKeyboardListener {

    /**
     * visible is true when the keyboard has opened, false when it has closed.
     */
    void onSoftKeyboardVisible(boolean visible);
}
