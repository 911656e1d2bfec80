package com.obletec.bplusc.web;

import java.util.TimerTask;

/** The third-party login page loaded too long: its timeout handler is told. */
class TimeoutTask extends TimerTask
{
    final TheThirdPartLoginWebPage owner;

    TimeoutTask(TheThirdPartLoginWebPage owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // Runs on the Timer thread; the message moves the timeout onto the handler's thread.
        owner.mTimeoutHandler.sendEmptyMessage(0);
    }
}
