package com.obletec.bplusc.contacts;

import android.os.Handler;
import android.os.Message;

/**
 * The contacts were read on the loader thread: the list is shown and the wait dialog closed.
 */
class PickContactsNewHandler extends Handler
{
    final PickContactsNew activity;

    /**
     * Built without a looper, so it handles messages on the thread that creates it, which must
     * have one.
     */
    PickContactsNewHandler(final PickContactsNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // This runs on that thread, so it may touch the views; the list is filled before the
        // dialog closes.
        activity.updateList();
        activity.dismissProgress();
    }
}
