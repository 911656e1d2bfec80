package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Replies of the fascicle list (23) and order (24) requests.
 */
class StatResultCallback extends Handler
{
    final LocalBookShelfFascicleList activity;

    StatResultCallback(LocalBookShelfFascicleList activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // arg1 is passed on as a string status. what tells the request apart: 23 is the list, 24
        // the order.
        activity.handleResponse(String.valueOf(msg.arg1), msg.what, msg.getData());
    }
}
