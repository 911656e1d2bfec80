package com.obletec.bplusc.gexin;

import android.os.Handler;
import android.os.Message;

/**
 * Runs after the reader was brought up for a push: checks for the reader client update.
 */
class GexinHandler extends Handler {
    final GexinManager owner;

    GexinHandler(GexinManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message's content is ignored; any message starts the check.
        owner.checkUpdate();
    }
}
