package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelableTask;

/** The security question request was cancelled: it is dropped. */
class RetrievePasswordDialogListener implements CancelableTask {
    final NonMobileUserRetrievePassword owner;

    RetrievePasswordDialogListener(NonMobileUserRetrievePassword owner) {
        this.owner = owner;
    }

    @Override
    public void cancel() {
        // The presenter is released and then set to null, so a late answer is dropped and a
        // repeated cancel does nothing.
        if (owner.presenter != null) {
            owner.presenter.release();
            owner.presenter = null;
        }
    }
}
