package com.obletec.bplusc.view;

import android.os.Handler;

/**
 * Tick handler of the plain loading dialog: unlike LoadingTimeoutHandler it has no network
 * timeout, so the ticks sent on show are not acted on.
 */
class DialogHandler extends Handler
{
    final LoadingDialog owner;

    /**
     * handleMessage is not overridden, so every message sent here is dropped.
     */
    DialogHandler(LoadingDialog owner)
    {
        this.owner = owner;
    }
}
