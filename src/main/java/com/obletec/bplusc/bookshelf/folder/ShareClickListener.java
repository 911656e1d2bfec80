package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * Second entry of the folder sheet: deletes the folder.
 */
class ShareClickListener implements View.OnClickListener
{
    final FolderDetailDialog dialog;

    ShareClickListener(FolderDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Closes the sheet, then asks for the delete confirmation.
        dialog.dismiss();
        dialog.showDeleteDialog();
    }
}
