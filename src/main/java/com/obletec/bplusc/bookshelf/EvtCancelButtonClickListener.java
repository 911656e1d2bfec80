package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Cancel of the network error dialog: the waiting login is dropped.
 */
class EvtCancelButtonClickListener implements View.OnClickListener
{
    final LoginManager owner;
    final ReaderDialog dialog;

    EvtCancelButtonClickListener(LoginManager owner, ReaderDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The dialog is closed first; then the waiting login counts as cancelled.
        dialog.dismiss();
        owner.onLoginCancelled();
    }
}
