package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * OK of the delete folder dialog.
 */
class DeleteOkClickListener implements View.OnClickListener
{
    final FolderDeleteDialog dialog;

    DeleteOkClickListener(FolderDeleteDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The dialog is dismissed before the delete starts.
        dialog.dismiss();
        dialog.deleteFolder();
    }
}
