package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Ends the static splash image: the main view replaces it.
 */
class DelayedHideHandler extends Handler
{
    final LocalMainActivity activity;

    DelayedHideHandler(LocalMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The message can arrive after the activity began closing; no view is rebuilt then.
        if (activity.isFinishing())
        {
            return;
        }
        activity.welcomeViewShown = true;
        activity.refreshView();
    }
}
