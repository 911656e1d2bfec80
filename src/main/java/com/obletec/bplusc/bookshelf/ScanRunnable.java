package com.obletec.bplusc.bookshelf;

/**
 * "Import all", off the UI thread; message 3 tells it is done.
 */
class ScanRunnable implements Runnable
{
    final LocalFileActivity activity;

    ScanRunnable(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The done message 3 follows only if a handler exists.
        activity.importAllFiles();
        if (activity.handler != null)
        {
            activity.handler.sendEmptyMessage(3);
        }
    }
}
