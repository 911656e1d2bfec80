package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * OK of the new / rename folder dialog.
 */
class OkClickListener implements View.OnClickListener
{
    final FolderNewDialog dialog;

    OkClickListener(FolderNewDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Unlike the other buttons, this listener does not dismiss the dialog itself.
        dialog.onOkClicked();
    }
}
