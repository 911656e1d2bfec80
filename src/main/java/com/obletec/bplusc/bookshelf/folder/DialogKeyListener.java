package com.obletec.bplusc.bookshelf.folder;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the dialog.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener
{
    final FolderNewDialog dialog;

    DialogKeyListener(FolderNewDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
    {
        // Only the release of Back acts, so one press closes the dialog once; the down event and
        // other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
