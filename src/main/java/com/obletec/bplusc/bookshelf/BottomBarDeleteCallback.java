package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;

/**
 * The selected books of the manage bar are deleted: the shelf is told through the bar's listener.
 */
class BottomBarDeleteCallback implements FolderCallback
{
    final LocalBookShelfBottomBar bar;

    /**
     * Each event goes unchanged to the bar's folderListener, which is read when the event arrives.
     */
    BottomBarDeleteCallback(LocalBookShelfBottomBar bar)
    {
        this.bar = bar;
    }

    @Override
    public void notifyDataChanged()
    {
        // folderListener must be set before the bar's first delete or folder change reports back.
        bar.folderListener.notifyDataChanged();
    }

    @Override
    public void onDeleteFinished()
    {
        bar.folderListener.onDeleteFinished();
    }

    @Override
    public void onFolderChanged()
    {
        bar.folderListener.onFolderChanged();
    }

    @Override
    public void onFinish()
    {
        bar.folderListener.onFinish();
    }
}
