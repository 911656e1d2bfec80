package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * The clear button empties the folder name field.
 */
class ClearClickListener implements View.OnClickListener
{
    final FolderNewDialog dialog;

    ClearClickListener(FolderNewDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Leaves the field empty; nothing else in the dialog changes.
        dialog.folderNameEdit.setText("");
    }
}
