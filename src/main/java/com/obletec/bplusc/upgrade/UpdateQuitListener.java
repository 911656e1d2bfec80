package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.ui.SimpleReaderDialog;

/**
 * "Quit" on the forced update: the app cannot go on without the update, so it exits.
 */
class UpdateQuitListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final SimpleReaderDialog dialog;

    UpdateQuitListener(UpgradeDialog upgradeDialog, SimpleReaderDialog dialog) {
        this.upgradeDialog = upgradeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        UpgradeDialog.isDialogOpen = false;
        // Canceled is set and this page finishes before the main screen's instance exits the app.
        upgradeDialog.setResult(UpgradeDialog.RESULT_CANCELED);
        upgradeDialog.finish();
        LocalMainActivity.getInstance().exitApp();
    }
}
