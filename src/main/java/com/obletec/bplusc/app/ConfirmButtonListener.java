package com.obletec.bplusc.app;

import android.view.View;

/** OK of a {@link ConfirmDialog}: closes it and runs its pending task. */
class ConfirmButtonListener implements View.OnClickListener {
    final ConfirmDialog owner;

    ConfirmButtonListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        ConfirmDialog.dialogQueue.remove(owner);
        if (owner.pendingTask != null) {
            // The task always receives null here; a null task only closes the dialog.
            owner.pendingTask.run(null);
        }
    }
}
