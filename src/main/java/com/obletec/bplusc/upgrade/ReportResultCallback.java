package com.obletec.bplusc.upgrade;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

/**
 * The answer to the update statistics report: only logged, the update itself does not wait on it.
 */
class ReportResultCallback implements Handler.Callback {
    final UpgradeDialog upgradeDialog;

    ReportResultCallback(UpgradeDialog upgradeDialog) {
        this.upgradeDialog = upgradeDialog;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg2 carries the report's outcome. Returning true marks the message handled, and nothing
        // else reacts to it.
        Logger.debug("UpgradeDialog", "update report result " + msg.arg2);
        return true;
    }
}
