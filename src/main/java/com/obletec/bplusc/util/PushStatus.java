package com.obletec.bplusc.util;

/** Whether the push service was started in this run. */
public class PushStatus {
    /**
     * Static, so it is false again in every new process.
     */
    public static boolean pushStarted = false;
}
