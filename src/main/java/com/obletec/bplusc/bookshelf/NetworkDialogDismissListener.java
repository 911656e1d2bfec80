package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.view.DismissListener;

/**
 * When the "connecting" dialog closes the login started by an SMS wakeup is over.
 */
class NetworkDialogDismissListener implements DismissListener
{
    final LoginManager owner;

    NetworkDialogDismissListener(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDismiss()
    {
        // Released on every dismiss of the dialog, whatever the login's result.
        SMS_wakeup.release();
    }
}
