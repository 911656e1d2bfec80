package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;

/**
 * Back on the offline download prompt counts as cancel.
 */
class OfflineDownloadDialogCancelListener implements DialogInterface.OnCancelListener
{
    final LoginManager owner;

    OfflineDownloadDialogCancelListener(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back only clears the flag. Unlike the Cancel button, it does not save the checkbox.
        LocalMainActivity.offlineDownloadFlag = false;
    }
}
