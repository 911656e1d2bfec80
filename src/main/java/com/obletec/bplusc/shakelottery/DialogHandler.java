package com.obletec.bplusc.shakelottery;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norvovik.client.R;

/**
 * The result page load timed out: it is stopped, the wait dialog closed and the time-out shown.
 */
class DialogHandler extends Handler {
    final ResultDialog owner;

    DialogHandler(ResultDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message counts as the time-out; the timer is cancelled before anything else.
        owner.cancelTimeout();
        // The web view and the wait dialog may not exist yet, hence the null checks.
        if (owner.webView != null) {
            owner.webView.stopLoading();
        }
        if (owner.loadingController != null) {
            owner.loadingController.dismiss2();
        }
        Toast.makeText(owner, R.string.http_timeout, Toast.LENGTH_SHORT).show();
    }
}
