package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * Cancel of the delete folder dialog.
 */
class DeleteCancelClickListener implements View.OnClickListener
{
    final FolderDeleteDialog dialog;

    DeleteCancelClickListener(FolderDeleteDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Only closes the dialog; no folder or book is deleted.
        dialog.dismiss();
    }
}
