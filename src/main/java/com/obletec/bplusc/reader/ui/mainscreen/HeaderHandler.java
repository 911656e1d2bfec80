package com.obletec.bplusc.reader.ui.mainscreen;

import android.os.Handler;
import android.os.Message;

/**
 * The header entered the refreshing state: the page is told to reload.
 */
class HeaderHandler extends Handler {
    final PullRefreshHeaderView owner;

    HeaderHandler(PullRefreshHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 0 starts a reload, and only while a listener is set.
        if (msg.what == 0 && owner.listener != null) {
            owner.listener.pullRefreshStart();
        }
    }
}
