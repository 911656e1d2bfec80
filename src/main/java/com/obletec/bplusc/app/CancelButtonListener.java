package com.obletec.bplusc.app;

import android.view.View;

/** Cancel of a {@link ConfirmDialog}: closes it and runs its cancel task, if any. */
class CancelButtonListener implements View.OnClickListener {
    final ConfirmDialog owner;

    CancelButtonListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        // The dialog is dismissed and dequeued first; a null cancel task only closes it.
        ConfirmDialog.dialogQueue.remove(owner);
        if (owner.cancelTask != null) {
            owner.cancelTask.run();
        }
    }
}
