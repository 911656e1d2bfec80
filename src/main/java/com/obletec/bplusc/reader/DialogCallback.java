package com.obletec.bplusc.reader;

import com.obletec.bplusc.view.CancelableTask;

/**
 * The binding page's loading dialog was cancelled: the answer on its way is not shown.
 */
class DialogCallback implements CancelableTask {
    final BindPaymentNumber activity;

    DialogCallback(BindPaymentNumber activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
        // Only a flag is set here, and the request itself is not stopped.
        activity.ignoreErrors = true;
    }
}
