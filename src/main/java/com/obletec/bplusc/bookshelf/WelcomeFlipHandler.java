package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 comes 2.5 s after the last welcome image is shown: the carousel ends.
 */
class WelcomeFlipHandler extends Handler
{
    final WelcomePageView view;

    WelcomeFlipHandler(WelcomePageView view)
    {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // A view already torn down, or one with no listener, ignores the message.
        if (view.flipper == null || view.listener == null)
        {
            return;
        }
        view.stopFlipping();
        view.stopped = true;
        // msg.what is not checked; the carousel always reports "1" as the url.
        view.listener.onFinish("1");
    }
}
