package com.obletec.bplusc.upgrade;

import android.view.View;

/**
 * "Cancel" on the optional update: closes it without updating.
 */
class CancelDialogListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;

    CancelDialogListener(UpgradeDialog upgradeDialog) {
        this.upgradeDialog = upgradeDialog;
    }

    @Override
    public void onClick(View view) {
        // The static dialog may not exist yet, so null is skipped.
        if (UpgradeDialog.forceUpdateDialog != null) {
            UpgradeDialog.forceUpdateDialog.dismiss();
        }
        // Cleared before finish, so the flag is never left set after this page closes.
        UpgradeDialog.isDialogOpen = false;
        upgradeDialog.setResult(UpgradeDialog.RESULT_CANCELED);
        upgradeDialog.finish();
    }
}
