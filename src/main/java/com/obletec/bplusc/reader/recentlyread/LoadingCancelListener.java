package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.view.CancelableTask;

/**
 * The security question's loading dialog was cancelled: the pending submit is given up.
 */
class LoadingCancelListener implements CancelableTask {
    final MySpaceSetSecurityQuestionActivity activity;

    LoadingCancelListener(MySpaceSetSecurityQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
        // The flag is cleared before the dialog closes, and the submit itself is not stopped here.
        activity.submitPending = false;
        activity.dismissLoading();
    }
}
