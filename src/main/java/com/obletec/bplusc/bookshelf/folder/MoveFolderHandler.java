package com.obletec.bplusc.bookshelf.folder;

import android.os.Handler;
import android.os.Message;

/**
 * The books are filed: the progress closes and the shelf reloads.
 */
class MoveFolderHandler extends Handler
{
    final FolderListDialog dialog;

    MoveFolderHandler(FolderListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The progress dialog may be absent; the refresh broadcast goes out either way.
        if (dialog.loadingDialog != null)
        {
            dialog.loadingDialog.dismiss();
        }
        dialog.sendRefreshBroadcast();
    }
}
