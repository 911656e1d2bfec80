package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.CancelableTask;

/** The password reset progress was cancelled: the request is dropped and the buttons work again. */
class ProgressCancelListener implements CancelableTask {
    final SMSCodeRetrievePassword owner;

    ProgressCancelListener(SMSCodeRetrievePassword owner) {
        this.owner = owner;
    }

    @Override
    public void cancel() {
        // The presenter is released and then set to null, so its answer is dropped. The null check
        // makes a repeated cancel harmless.
        if (owner.presenter != null) {
            owner.presenter.release();
            owner.presenter = null;
        }
        // The buttons come back whether or not a request was running.
        owner.enableButtons();
    }
}
