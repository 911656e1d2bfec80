package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * Stop of the scan dialog: the scan ends with what it found so far.
 */
class ClickListener implements View.OnClickListener
{
    final LocalFileActivity activity;

    ClickListener(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // The same steps as cancelling the scan dialog in CancelListener.
        activity.scanning = false;
        // The task may still be null.
        if (activity.scanTask != null)
        {
            activity.scanTask.cancel(true);
        }
    }
}
