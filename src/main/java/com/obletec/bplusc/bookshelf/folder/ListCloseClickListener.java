package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * Close of the folder list.
 */
class ListCloseClickListener implements View.OnClickListener
{
    final FolderListDialog dialog;

    ListCloseClickListener(FolderListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Only closes the list; no book is moved.
        dialog.dismiss();
    }
}
