package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * "New folder" of the folder list: the chosen books go into a new folder.
 */
class AddFolderClickListener implements View.OnClickListener
{
    final FolderListDialog dialog;

    AddFolderClickListener(FolderListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The folder list closes before the create-folder dialog opens in its place.
        dialog.dismiss();
        dialog.showCreateFolderDialog();
    }
}
