package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;

/**
 * The book of a detail sheet was deleted: the sheet's caller is told.
 */
class DeleteCallback implements FolderCallback
{
    /**
     * The dialog's folderManager is read at each event, not when this callback is built.
     */
    final BookDetailDialog dialog;

    DeleteCallback(BookDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void notifyDataChanged()
    {
        // Each event is passed on only when the sheet has a folderManager; otherwise it is
        // dropped.
        if (dialog.folderManager != null)
        {
            dialog.folderManager.notifyDataChanged();
        }
    }

    @Override
    public void onDeleteFinished()
    {
        if (dialog.folderManager != null)
        {
            dialog.folderManager.onDeleteFinished();
        }
    }

    @Override
    public void onFolderChanged()
    {
        if (dialog.folderManager != null)
        {
            dialog.folderManager.onFolderChanged();
        }
    }

    @Override
    public void onFinish()
    {
        if (dialog.folderManager != null)
        {
            dialog.folderManager.onFinish();
        }
    }
}
