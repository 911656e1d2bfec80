package com.obletec.bplusc.reader;

/**
 * Given to the plugin download dialog (argument "callback"): run when the user confirms.
 */
public interface BackupHandler {

    /**
     * Called without arguments, so the handler must hold whatever state it needs.
     */
    void onConfirm();
}
