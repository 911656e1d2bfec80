package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.DismissListener;

/** The session error dialog went away: the waiting requests are given up. */
class ErrorDialogDismissListener implements DismissListener {
    final ErrorDialogManager owner;

    ErrorDialogDismissListener(ErrorDialogManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // A dialog closed any other way counts as a refusal too: the waiting requests are given
        // up.
        ErrorDialogManager.alertDialogShowing = false;
        ErrorDialogManager.resendRequests(false);
    }
}
