package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After the login asked for by the cloud menu entry, the backup / sync choice opens.
 */
class CloudLoginCallback implements LoginCallback
{
    final LocalBookshelfView shelf;

    CloudLoginCallback(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void resendRequest(boolean loginSuccess)
    {
        // If the login did not succeed, no dialog opens.
        if (!loginSuccess)
        {
            return;
        }
        CloudBackupDialog dialog = new CloudBackupDialog(shelf.activity);
        // The dialog's choice is handed to the shelf's dataHandler.
        dialog.setCallback(shelf.dataHandler);
        dialog.show();
    }
}
