package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * Cancel of the new / rename folder dialog.
 */
class CancelClickListener implements View.OnClickListener
{
    final FolderNewDialog dialog;

    CancelClickListener(FolderNewDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Only closes the dialog; no folder is created or renamed here.
        dialog.dismiss();
    }
}
