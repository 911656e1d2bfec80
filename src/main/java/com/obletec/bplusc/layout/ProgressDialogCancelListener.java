package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelableTask;

/** The registration progress was cancelled: the request is dropped and the form can be sent again. */
class ProgressDialogCancelListener implements CancelableTask {
    final WLanRegister owner;

    ProgressDialogCancelListener(WLanRegister owner) {
        this.owner = owner;
    }

    @Override
    public void cancel() {
        // The presenter is released and then set to null, so a late answer goes nowhere. A
        // repeated cancel does nothing.
        if (owner.presenter != null) {
            owner.presenter.release();
            owner.presenter = null;
        }
        // restartAfterCheck is cleared together with the request. submitButton is null-checked
        // because it may not be set.
        owner.restartAfterCheck = false;
        if (owner.submitButton != null) {
            owner.submitButton.setEnabled(true);
        }
    }
}
