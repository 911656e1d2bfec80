package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;

/**
 * Adds the server's entry for the plugin page's plugin (it carries the download url).
 */
class StatusHandler extends Handler {
    final PluginInfo owner;

    StatusHandler(PluginInfo owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without an entry is ignored.
        if (msg.obj == null) {
            return;
        }
        // owner.items is created on the first entry and grows with each later one.
        owner.items = PluginListHandler.add(owner.items, msg.obj);
    }
}
