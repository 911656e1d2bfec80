package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Result of the upgrade dialog, forwarded as its result code.
 */
class UpdateHandler extends Handler
{
    final LoginManager owner;

    UpdateHandler(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // msg.what carries the dialog's result code; nothing else in the message is read.
        owner.onActivityResult(msg.what);
    }
}
