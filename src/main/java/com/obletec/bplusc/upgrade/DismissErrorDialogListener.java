package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.ui.SimpleReaderDialog;

/**
 * "Cancel" on a download error: gives up the update (a forced one exits the app).
 */
class DismissErrorDialogListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final SimpleReaderDialog dialog;

    DismissErrorDialogListener(UpgradeDialog upgradeDialog, SimpleReaderDialog dialog) {
        this.upgradeDialog = upgradeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The flag, the result and finish all come before any app exit, so this page is closed
        // first.
        UpgradeDialog.isDialogOpen = false;
        upgradeDialog.setResult(UpgradeDialog.RESULT_CANCELED);
        upgradeDialog.finish();
        // Only the update opened from the main screen, the forced one, takes the whole app down
        // with it.
        if (upgradeDialog.fromLocalMain) {
            LocalMainActivity.getInstance().exitApp();
        }
    }
}
