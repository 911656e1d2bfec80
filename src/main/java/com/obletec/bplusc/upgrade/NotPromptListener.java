package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ui.SimpleReaderDialog;

/**
 * "Do not remind me": closes the update prompt and starts its count again.
 */
class NotPromptListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final SimpleReaderDialog dialog;

    NotPromptListener(UpgradeDialog upgradeDialog, SimpleReaderDialog dialog) {
        this.upgradeDialog = upgradeDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The count is stored as a string. "0" starts it again, and save persists it before the
        // dialog closes.
        AppSettings.setUpdatePromptCount("0");
        AppSettings.save();
        dialog.dismiss();
        UpgradeDialog.isDialogOpen = false;
        upgradeDialog.setResult(UpgradeDialog.RESULT_CANCELED);
        upgradeDialog.finish();
    }
}
