package com.obletec.bplusc.reader.ui;

import com.obletec.bplusc.view.DismissListener;

/**
 * The gift description has loaded (its loading dialog closed): the friend's number field takes
 * the focus.
 */
class SendingProgressListener implements DismissListener {
    final PresentBook owner;

    SendingProgressListener(PresentBook owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // A null field is skipped, and the focus then stays where it was.
        if (owner.friendNumInput != null) {
            owner.friendNumInput.requestFocus();
        }
    }
}
