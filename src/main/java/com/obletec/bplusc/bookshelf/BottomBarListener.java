package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;

/**
 * Results of the manage bar (select, delete, move into a folder) reach the shelf view.
 */
class BottomBarListener implements FolderCallback
{
    final BookshelfView shelfView;

    BottomBarListener(BookshelfView shelfView)
    {
        this.shelfView = shelfView;
    }

    @Override
    public void notifyDataChanged()
    {
        shelfView.notifyAdapter();
    }

    @Override
    public void onDeleteFinished()
    {
        // Deletes change which books the shelf holds, so it reloads rather than only redrawing.
        shelfView.refreshAndUpdate();
    }

    @Override
    public void onFolderChanged()
    {
        // A folder move also changes the shelf's contents, so it reloads too.
        shelfView.refreshAndUpdate();
    }

    @Override
    public void onFinish()
    {
        // Edit mode ends before the bars come back.
        shelfView.exitEditMode();
        shelfView.showBottomBar();
        // The main activity may already be gone; the shelf's own bar is restored either way.
        if (LocalMainActivity.getInstance() != null)
        {
            LocalMainActivity.getInstance().showBottomBar();
            LocalMainActivity.getInstance().showBookShelfTitle();
            LocalMainActivity.getInstance().showEyeProtection();
        }
    }
}
