package com.obletec.bplusc.web.controls;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the further of the virtual and the real progress; at 100 the loading is over and the
 * bar goes away.
 */
class ProgressHandler extends Handler {
    final ProgressBarImplBlock owner;

    ProgressHandler(ProgressBarImplBlock owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.mProgressBar == null) {
            return;
        }
        // The bar never moves backward while real progress lags, e.g. virtual 60 and real 40 shows
        // 60.
        owner.mProgressBar.setProgress(Math.max(owner.virtualProcess, owner.actualProgress));
        // Only real progress ends the load, because virtual progress stops at 90.
        if (owner.actualProgress >= 100) {
            owner.endLoad();
        }
    }
}
