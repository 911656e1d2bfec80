package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Choice of the cloud dialog: 2 backs the shelf up, 3 syncs it from the cloud.
 */
class ShelfDataHandler extends Handler
{
    final LocalBookshelfView shelf;

    ShelfDataHandler(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Messages after the helper is gone are dropped; codes other than 2 and 3 do nothing.
        if (shelf.cloudSyncHelper == null)
        {
            return;
        }
        if (msg.what == 2)
        {
            shelf.cloudSyncHelper.backup();
        }
        else if (msg.what == 3)
        {
            shelf.cloudSyncHelper.sync();
        }
    }
}
