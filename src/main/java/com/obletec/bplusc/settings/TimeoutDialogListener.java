package com.obletec.bplusc.settings;

import com.obletec.bplusc.view.DismissListener;

/**
 * The settings request's loading dialog was closed (back key or time-out): the page drops its
 * reference so a later request shows a fresh one.
 */
class TimeoutDialogListener implements DismissListener {
    final SystemSettingPage owner;

    TimeoutDialogListener(SystemSettingPage owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // Cleared so the page never reuses a dialog that is already closed.
        owner.loadingDialog = null;
    }
}
