package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

/**
 * After the splash delay the handed-in book is opened and the splash closes.
 */
class DistributionHandler extends Handler {
    final LocalBookDistribution activity;

    DistributionHandler(LocalBookDistribution activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // If the splash was left during the delay, the book is not opened.
        if (activity.isFinishing()) {
            return;
        }
        activity.openLocalBook();
        activity.finish();
    }
}
