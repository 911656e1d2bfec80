package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.view.View;

/**
 * OK of DeleteConfirmDialog: passes the dialog's type to the page that opened it.
 */
class DeleteConfirmOkListener implements View.OnClickListener {
    final DeleteConfirmDialog owner;
    final Dialog dialog;

    DeleteConfirmOkListener(DeleteConfirmDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // dialogType goes out as the operation: 1 deletes the setup file, 2 uninstalls. A detached
        // fragment tells nobody.
        if (owner.getActivity() instanceof PluginOperationCallback) {
            ((PluginOperationCallback) owner.getActivity()).onOperationResult(owner.dialogType);
        }
    }
}
