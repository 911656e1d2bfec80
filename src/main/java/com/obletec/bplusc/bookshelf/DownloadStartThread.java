package com.obletec.bplusc.bookshelf;

/**
 * Off the UI thread at start: marks interrupted downloads paused.
 */
class DownloadStartThread implements Runnable
{
    final LocalMainActivity activity;
    final boolean serviceRunning;

    DownloadStartThread(LocalMainActivity activity, boolean serviceRunning)
    {
        this.activity = activity;
        // Captured when the runnable is built, not read again when it runs.
        this.serviceRunning = serviceRunning;
    }

    @Override
    public void run()
    {
        // Runs on whatever thread is given this runnable.
        activity.pauseDownloads(serviceRunning);
    }
}
