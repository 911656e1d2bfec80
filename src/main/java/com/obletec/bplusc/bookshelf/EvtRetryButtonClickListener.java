package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Retry of the network error dialog: the login with the waiting intent starts again.
 */
class EvtRetryButtonClickListener implements View.OnClickListener
{
    final LoginManager owner;
    final ReaderDialog dialog;

    EvtRetryButtonClickListener(LoginManager owner, ReaderDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        // The retry runs on whichever activity is in front now, not necessarily the one that
        // asked, with the same pending intent.
        owner.startLogin(CMActivity.getCurrentActivity(), owner.pendingIntent);
    }
}
