package com.obletec.bplusc.upgrade;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the optional update dialog: the same as "Cancel".
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final UpgradeDialog upgradeDialog;

    BackKeyListener(UpgradeDialog upgradeDialog) {
        this.upgradeDialog = upgradeDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Acts once, on release. The press is consumed as well, so the dialog's default back
        // handling never runs.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // onClick never reads its view, so null works here.
            new CancelDialogListener(upgradeDialog).onClick(null);
        }
        return true;
    }
}
