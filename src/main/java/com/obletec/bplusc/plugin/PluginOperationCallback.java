package com.obletec.bplusc.plugin;

/**
 * Told the choice made in DeleteConfirmDialog: 1 deletes the setup file, 2 uninstalls.
 */
public interface PluginOperationCallback {
    void onOperationResult(int operation);

    /**
     * Called when the user backs out, so no operation runs.
     */
    void onOperationCancel();
}
