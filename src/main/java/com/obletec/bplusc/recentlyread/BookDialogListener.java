package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.bookshelf.folder.FolderCallback;

/**
 * The detail sheet of the last read book changed it: the block shows the history again.
 */
class BookDialogListener implements FolderCallback
{
    final RecentlyReadBlock block;

    BookDialogListener(RecentlyReadBlock block)
    {
        this.block = block;
    }

    @Override
    public void notifyDataChanged()
    {
        // Every change the sheet reports, deletion and folder moves alike, reloads the history the
        // same way.
        block.refresh();
    }

    @Override
    public void onDeleteFinished()
    {
        block.refresh();
    }

    @Override
    public void onFolderChanged()
    {
        block.refresh();
    }

    @Override
    public void onFinish()
    {
        block.refresh();
    }
}
