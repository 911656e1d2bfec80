package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * Rename of the folder sheet.
 */
class RenameClickListener implements View.OnClickListener
{
    final FolderDetailDialog dialog;

    RenameClickListener(FolderDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The sheet closes before the rename dialog opens in its place.
        dialog.dismiss();
        dialog.showRenameDialog();
    }
}
