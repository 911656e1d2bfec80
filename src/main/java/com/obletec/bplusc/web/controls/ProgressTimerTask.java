package com.obletec.bplusc.web.controls;

import java.util.TimerTask;

/**
 * Moves the shown progress on while the page loads, so that the bar creeps forward up to 90
 * before the real progress catches up.
 */
class ProgressTimerTask extends TimerTask {
    final ProgressBarImplBlock owner;

    ProgressTimerTask(ProgressBarImplBlock owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Capped at 90, so only real progress can fill the bar.
        if (owner.virtualProcess < 90) {
            owner.virtualProcess++;
        }
        // Copied to a local so the null check and the send use the same handler.
        android.os.Handler handler = owner.mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
