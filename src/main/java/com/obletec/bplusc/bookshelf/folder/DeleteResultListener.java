package com.obletec.bplusc.bookshelf.folder;

/**
 * The folder's books are deleted: the shelf reloads.
 */
class DeleteResultListener implements FolderCallback
{
    final FolderDeleteDialog dialog;

    DeleteResultListener(FolderDeleteDialog dialog)
    {
        this.dialog = dialog;
    }

    /**
     * All four events do the same thing: one refresh broadcast, so any change reloads the shelf.
     */
    @Override
    public void notifyDataChanged()
    {
        dialog.sendRefreshBroadcast();
    }

    @Override
    public void onDeleteFinished()
    {
        dialog.sendRefreshBroadcast();
    }

    @Override
    public void onFolderChanged()
    {
        dialog.sendRefreshBroadcast();
    }

    @Override
    public void onFinish()
    {
        dialog.sendRefreshBroadcast();
    }
}
