package com.obletec.bplusc.layout;

import android.view.View;

/** OK on the session error dialog: it closes and the waiting requests are given up. */
class ErrorDialogConfirmListener implements View.OnClickListener {
    final ErrorDialogManager owner;

    ErrorDialogConfirmListener(ErrorDialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Cleared first, so a later session error can show the dialog again.
        ErrorDialogManager.alertDialogShowing = false;
        if (ErrorDialogManager.alertDialog != null) {
            ErrorDialogManager.alertDialog.dismiss();
        }
        // false gives up the waiting requests instead of sending them again.
        ErrorDialogManager.resendRequests(false);
    }
}
