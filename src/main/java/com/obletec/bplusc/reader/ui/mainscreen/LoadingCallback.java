package com.obletec.bplusc.reader.ui.mainscreen;

/** Cancels the load that a loading overlay stands for. */
public interface LoadingCallback {
    /**
     * Stops the load. A null callback means the overlay has no load to stop.
     */
    void cancel();
}
