package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;

/**
 * Results of a book's detail sheet (deleted, moved into a folder) reload the shelf.
 */
class OptionsDialogActionListener implements FolderCallback
{
    final BookshelfView shelfView;

    OptionsDialogActionListener(BookshelfView shelfView)
    {
        this.shelfView = shelfView;
    }

    @Override
    public void notifyDataChanged()
    {
        // This only redraws the adapter's current data. The other callbacks reload the shelf
        // through refreshAndUpdate.
        shelfView.notifyAdapter();
    }

    @Override
    public void onDeleteFinished()
    {
        shelfView.refreshAndUpdate();
    }

    @Override
    public void onFolderChanged()
    {
        shelfView.refreshAndUpdate();
    }

    @Override
    public void onFinish()
    {
        shelfView.refreshAndUpdate();
    }
}
