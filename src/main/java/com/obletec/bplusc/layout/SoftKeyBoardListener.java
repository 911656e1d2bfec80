package com.obletec.bplusc.layout;

/** Told when the soft keyboard appears (true) or goes away (false). */
public interface SoftKeyBoardListener {
    /**
     * This is called with true when the keyboard appears and false when it goes away.
     */
    void onSoftKeyBoardVisible(boolean visible);
}
