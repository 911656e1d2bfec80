package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.reader.ui.SimpleReaderDialog;

/**
 * "Cancel" on the stop-download question: the download goes on.
 */
class CancelUpdateDismissListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final SimpleReaderDialog dialog;

    CancelUpdateDismissListener(UpgradeDialog upgradeDialog, SimpleReaderDialog dialog) {
        this.upgradeDialog = upgradeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only the question closes; the download and the progress dialog underneath carry on
        // untouched.
        dialog.dismiss();
    }
}
