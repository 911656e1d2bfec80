package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * The member zone image was downloaded: the header is redrawn with it.
 */
class ImageDownloadHandler extends Handler
{
    final LocalBookshelfView shelf;

    ImageDownloadHandler(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // arg1 of 0 counts as success; any other value, or a shelf with no view yet, redraws
        // nothing.
        if (msg.arg1 == 0 && shelf.shelfView != null)
        {
            shelf.shelfView.notifyAdapter();
        }
    }
}
