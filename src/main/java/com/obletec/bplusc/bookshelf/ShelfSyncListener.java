package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.util.Logger;

/**
 * The shelf reloads when a cloud sync changed it; a backup leaves it as it is.
 */
class ShelfSyncListener implements SyncListener
{
    final LocalBookshelfView shelf;

    ShelfSyncListener(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    private void reload()
    {
        // Either view may be null; each is refreshed on its own.
        if (shelf.shelfView != null)
        {
            shelf.shelfView.refreshAndUpdate();
        }
        if (shelf.recentlyReadBlock != null)
        {
            shelf.recentlyReadBlock.refresh();
        }
    }

    @Override
    public void onBackupSuccess()
    {
        // Backup outcomes only log, since a backup leaves the local shelf unchanged.
        Logger.info("syncloud", "backup success");
    }

    @Override
    public void onBackupFail()
    {
        Logger.info("syncloud", "backup fail");
    }

    @Override
    public void onBackupCancel()
    {
        Logger.info("syncloud", "backup cancel");
    }

    @Override
    public void onBackupClosed()
    {
        Logger.info("syncloud", "backup closed");
    }

    @Override
    public void onSyncSuccess()
    {
        reload();
    }

    @Override
    public void onSyncFail()
    {
        // Fail, cancel and close reload too, as a sync stopped midway may already have changed the
        // shelf.
        reload();
    }

    @Override
    public void onSyncCancel()
    {
        reload();
    }

    @Override
    public void onSyncClosed()
    {
        reload();
    }

    @Override
    public void onDownloadStarted()
    {
        // Reloads as downloads start, so the shelf shows the new entries.
        reload();
    }
}
