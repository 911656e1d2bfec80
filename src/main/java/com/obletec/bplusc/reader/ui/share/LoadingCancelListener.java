package com.obletec.bplusc.reader.ui.share;

import com.obletec.bplusc.view.CancelableTask;

/**
 * The share request's loading dialog was cancelled: its answer is ignored.
 */
class LoadingCancelListener implements CancelableTask {
    final ShareSMSActivity activity;

    LoadingCancelListener(ShareSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
        // Only the flag is set, and the request itself keeps running.
        activity.cancelled = true;
    }
}
