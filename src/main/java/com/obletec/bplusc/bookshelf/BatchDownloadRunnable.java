package com.obletec.bplusc.bookshelf;

/**
 * The "start all downloads" batch, run on its own thread.
 */
class BatchDownloadRunnable implements Runnable
{
    /**
     * The shelf view is held until the batch has started.
     */
    final LocalBookshelfView shelf;

    BatchDownloadRunnable(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void run()
    {
        shelf.startBatchDownload();
    }
}
