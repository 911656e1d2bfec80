package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Message 777, sent 1.5 s after showWebLoading, loads the waiting web page.
 */
class DelayedHandler extends Handler
{
    final LoginManager owner;

    DelayedHandler(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Other messages, and a 777 with no loader waiting, do nothing.
        if (msg.what == 777 && owner.webViewLoader != null)
        {
            owner.webViewLoader.load();
            // Cleared after loading, so a repeated 777 does not load the same page twice.
            owner.webViewLoader = null;
        }
    }
}
