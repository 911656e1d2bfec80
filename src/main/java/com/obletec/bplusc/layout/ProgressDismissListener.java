package com.obletec.bplusc.layout;

import com.obletec.bplusc.view.DismissListener;

/** The progress of the new password request went away: the request is dropped. */
class ProgressDismissListener implements DismissListener {
    final SetPassword owner;

    ProgressDismissListener(SetPassword owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // This runs on every dismiss, including the close after an answer. The null check makes a
        // second dismiss harmless.
        if (owner.presenter != null) {
            owner.presenter.release();
            owner.presenter = null;
        }
    }
}
