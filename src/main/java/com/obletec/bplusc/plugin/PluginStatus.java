package com.obletec.bplusc.plugin;

/**
 * The states a plugin row or page shows. The ordinal travels in the "PLUGINSTATUS" intent extra.
 */
public enum PluginStatus {
    /**
     * Ordinals travel in intents, so states should only be added at the end.
     */
    CAN_DOWNLOAD, CAN_INSTALL, CAN_UPDATE, WAITING, DOWNLOADING, PAUSE, INSTALLING, CAN_USE, USING
}
