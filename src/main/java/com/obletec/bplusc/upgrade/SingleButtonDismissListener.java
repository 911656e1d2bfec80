package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.reader.ui.SimpleReaderDialog;

/**
 * OK on a message (no SD card, no space): closes it and the update page.
 */
class SingleButtonDismissListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final SimpleReaderDialog dialog;

    SingleButtonDismissListener(UpgradeDialog upgradeDialog, SimpleReaderDialog dialog) {
        this.upgradeDialog = upgradeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        UpgradeDialog.isDialogOpen = false;
        // RESULT_ERROR, not RESULT_CANCELED, so the caller can tell a storage problem from the
        // user turning the update down.
        upgradeDialog.setResult(UpgradeDialog.RESULT_ERROR);
        upgradeDialog.finish();
    }
}
