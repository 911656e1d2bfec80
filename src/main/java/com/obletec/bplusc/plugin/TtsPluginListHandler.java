package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * Adds the server's voice entry the list request posts; the voice waiting for that entry is then
 * downloaded.
 */
class TtsPluginListHandler extends Handler {
    final TTSManagement owner;

    TtsPluginListHandler(TTSManagement owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without an entry changes no list and starts no download.
        if (msg.obj == null) {
            return;
        }
        owner.pluginInfos = PluginListHandler.add(owner.pluginInfos, msg.obj);
        RelativeLayout pending = owner.currentItem;
        PluginInfoData waiting = pending == null ? null : (PluginInfoData) pending.getTag();
        if (waiting != null && waiting.status == PluginStatus.DOWNLOADING
                && ((PluginInfoData) msg.obj).pluginId.startsWith(waiting.pluginId)) {
            // Cleared before starting, so a later list message cannot start the same row again.
            owner.currentItem = null;
            owner.startDownload(pending);
        }
    }
}
