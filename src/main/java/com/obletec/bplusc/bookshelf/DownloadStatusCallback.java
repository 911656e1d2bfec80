package com.obletec.bplusc.bookshelf;

/**
 * After the login asked for by a download state change, the shelf list is redrawn.
 */
class DownloadStatusCallback implements BookshelfListener
{
    final LocalBookshelfView shelf;

    DownloadStatusCallback(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void refresh()
    {
        // This only redraws the rows; the shelf's contents are not reloaded.
        shelf.shelfView.notifyAdapter();
    }
}
