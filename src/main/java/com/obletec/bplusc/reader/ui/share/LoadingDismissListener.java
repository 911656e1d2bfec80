package com.obletec.bplusc.reader.ui.share;

import com.obletec.bplusc.view.DismissListener;

/**
 * The contact picker's loading dialog was closed by the user: answers still on their way are
 * ignored.
 */
class LoadingDismissListener implements DismissListener {
    final ContactsActivity activity;

    LoadingDismissListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Setting loadStarted is what marks the answers still on their way as ignored.
        activity.loadStarted = true;
    }
}
