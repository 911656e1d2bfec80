package com.obletec.bplusc.reader;

/**
 * Told by ScrollLayout when the page slide changes state and when the finger is lifted.
 */
public interface SettingsReceiver {

    void onStateChanged(int state);

    /**
     * Called when the finger lifts, separately from any state change.
     */
    void onTouchReleased();
}
