package com.obletec.bplusc.bookshelf.folder;

import android.os.Handler;
import android.os.Message;

/**
 * The folder is created: the progress closes and the shelf reloads.
 */
class RefreshHandler extends Handler
{
    final FolderNewDialog dialog;

    RefreshHandler(FolderNewDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (dialog.progressDialog != null)
        {
            dialog.progressDialog.dismiss();
            // Clearing the field keeps a second message from dismissing the same dialog again.
            dialog.progressDialog = null;
        }
        // The refresh goes out even when no progress dialog was shown.
        dialog.sendRefreshBroadcast();
    }
}
