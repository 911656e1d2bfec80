package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of DeleteConfirmDialog.
 */
class DeleteConfirmCancelListener implements View.OnClickListener {
    final DeleteConfirmDialog owner;
    final Dialog dialog;

    DeleteConfirmCancelListener(DeleteConfirmDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first. The page hears of the cancel only if it implements
        // PluginOperationCallback.
        dialog.dismiss();
        // getActivity is null once the fragment is detached. instanceof is then false and nobody
        // is told.
        if (owner.getActivity() instanceof PluginOperationCallback) {
            ((PluginOperationCallback) owner.getActivity()).onOperationCancel();
        }
    }
}
