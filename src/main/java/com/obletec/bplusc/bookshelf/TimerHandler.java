package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Timed step of the login: continues a login whose result is waiting.
 */
class TimerHandler extends Handler
{
    final LoginManager owner;

    TimerHandler(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Any message continues the login; what and obj are not read.
        owner.resume();
    }
}
