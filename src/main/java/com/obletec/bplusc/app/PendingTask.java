package com.obletec.bplusc.app;

/** Work a dialog runs once the user confirms it. */
public interface PendingTask {
    /**
     * The caller chooses arg; ConfirmButtonListener always passes null.
     */
    void run(Object arg);
}
