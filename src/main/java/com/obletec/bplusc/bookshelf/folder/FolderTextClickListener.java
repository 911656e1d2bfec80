package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * "Out of the folder": the book goes back to the shelf.
 */
class FolderTextClickListener implements View.OnClickListener
{
    final FolderListDialog dialog;

    FolderTextClickListener(FolderListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        dialog.removeFromFolder();
        // The callback is optional; when set, it gets onFinish after removeFromFolder returns.
        if (dialog.callback != null)
        {
            dialog.callback.onFinish();
        }
    }
}
