package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.reader.ui.SimpleReaderDialog;

/**
 * Cancel on the download progress: asks whether to stop the update download.
 */
class CancelDownloadListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final SimpleReaderDialog dialog;

    CancelDownloadListener(UpgradeDialog upgradeDialog, SimpleReaderDialog dialog) {
        this.upgradeDialog = upgradeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only shows question 2; the progress dialog and the download stay as they are until that
        // question is answered.
        upgradeDialog.showDialog(2);
    }
}
