package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelableTask;

/**
 * Cancelling the sync dialog stops the bookmark sync.
 */
class SyncCancelListener implements CancelableTask
{
    final BookshelfView shelfView;

    SyncCancelListener(BookshelfView shelfView)
    {
        this.shelfView = shelfView;
    }

    @Override
    public void cancel()
    {
        if (shelfView.syncTask != null)
        {
            // Stop and cancel come before the field is cleared; a second cancel finds null and
            // does nothing.
            shelfView.syncTask.stop();
            shelfView.syncTask.cancelRequests();
            shelfView.syncTask = null;
        }
    }
}
