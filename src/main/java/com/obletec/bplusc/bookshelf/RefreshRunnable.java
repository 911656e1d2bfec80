package com.obletec.bplusc.bookshelf;

/**
 * "Remove all", off the UI thread; message 4 tells it is done.
 */
class RefreshRunnable implements Runnable
{
    final LocalFileActivity activity;

    RefreshRunnable(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.removeAllFiles();
        // With no handler, no done message is sent; the removal has still run.
        if (activity.handler != null)
        {
            activity.handler.sendEmptyMessage(4);
        }
    }
}
