package com.obletec.bplusc.bookshelf.folder;

/**
 * Off the UI thread: creates the folder and files the chosen books in it.
 */
class CreateFolderTask implements Runnable
{
    final FolderNewDialog dialog;
    final String name;

    CreateFolderTask(FolderNewDialog dialog, String name)
    {
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void run()
    {
        // Message 0 is sent only after the move returns, and not at all if it throws.
        dialog.moveBooksToFolder(name);
        dialog.handler.sendEmptyMessage(0);
    }
}
