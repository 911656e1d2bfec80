package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Closes the "stolen book" popup after its time on screen.
 */
class PopupTimeoutHandler extends Handler
{
    final BookShelfListViewAdapter adapter;

    PopupTimeoutHandler(BookShelfListViewAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Any message closes the popup. Its what and content are ignored, so any delayed send
        // works.
        adapter.dismissPopupWindow();
    }
}
