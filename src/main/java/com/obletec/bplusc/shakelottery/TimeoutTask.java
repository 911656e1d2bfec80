package com.obletec.bplusc.shakelottery;

import java.util.TimerTask;

/**
 * Fires 45 s after a result page load started; the dialog's handler stops the load on its thread.
 */
class TimeoutTask extends TimerTask {
    final ResultDialog owner;

    TimeoutTask(ResultDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The timer thread only posts message 0; the handler works on the load on its own thread.
        owner.handler.sendEmptyMessage(0);
    }
}
