package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * Close of the folder sheet.
 */
class CloseClickListener implements View.OnClickListener
{
    final FolderDetailDialog dialog;

    CloseClickListener(FolderDetailDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Only dismisses the sheet; the folder is left unchanged.
        dialog.dismiss();
    }
}
