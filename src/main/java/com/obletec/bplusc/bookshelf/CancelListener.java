package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;

/**
 * Cancelling a progress dialog: the cloud transfer of BookshelfSync, or the file scan.
 */
class CancelListener implements DialogInterface.OnCancelListener
{
    final BookshelfSync sync;
    final LocalFileActivity activity;

    /**
     * Exactly one of sync and activity is set, and onCancel takes its path by which one.
     */
    CancelListener(BookshelfSync sync)
    {
        this.sync = sync;
        this.activity = null;
    }

    CancelListener(LocalFileActivity activity)
    {
        this.sync = null;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (sync != null)
        {
            // In state 102 the backup is cancelled; in every other state the sync is.
            if (sync.state == 102)
            {
                sync.cancelBackup();
            }
            else
            {
                sync.cancelSync();
            }
        }
        else
        {
            // The scanning flag is cleared as well as the task cancelled.
            activity.scanning = false;
            // The scan task may not have been created yet.
            if (activity.scanTask != null)
            {
                activity.scanTask.cancel(true);
            }
        }
    }
}
