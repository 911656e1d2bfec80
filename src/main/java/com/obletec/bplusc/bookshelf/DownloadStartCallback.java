package com.obletec.bplusc.bookshelf;

/**
 * After the login asked for by a download, the shelf shows the new download states.
 */
class DownloadStartCallback implements BookshelfListener
{
    final LocalBookshelfView shelf;

    DownloadStartCallback(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void refresh()
    {
        // Reloads the shelf rather than only redrawing its rows.
        shelf.shelfView.refreshAndUpdate();
    }
}
