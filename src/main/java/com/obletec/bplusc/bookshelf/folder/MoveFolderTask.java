package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.database.model.FolderInfo;

/**
 * Off the UI thread: files the chosen books in the folder.
 */
class MoveFolderTask implements Runnable
{
    final FolderListDialog dialog;
    final FolderInfo folderInfo;

    MoveFolderTask(FolderListDialog dialog, FolderInfo folderInfo)
    {
        this.dialog = dialog;
        this.folderInfo = folderInfo;
    }

    @Override
    public void run()
    {
        // Runs off the UI thread; message 0 is sent only after applyFolder returns, and not if it
        // throws.
        dialog.applyFolder(folderInfo);
        dialog.handler.sendEmptyMessage(0);
    }
}
