package com.obletec.bplusc.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the server's plugin entry (with its download url) that the list request posts, for the
 * hub or the font page. A font waiting for the list is then downloaded.
 */
class PluginListHandler extends Handler {
    final PluginManagement pluginManagement;
    final FontManagement fontManagement;

    PluginListHandler(PluginManagement owner) {
        this.pluginManagement = owner;
        this.fontManagement = null;
    }

    PluginListHandler(FontManagement owner) {
        this.pluginManagement = null;
        this.fontManagement = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without an entry is ignored.
        if (msg.obj == null) {
            return;
        }
        // Exactly one owner is set, chosen by the constructor.
        if (pluginManagement != null) {
            pluginManagement.pluginList = add(pluginManagement.pluginList, msg.obj);
        } else {
            fontManagement.pluginList = add(fontManagement.pluginList, msg.obj);
            RelativeLayout pending = fontManagement.pendingItem;
            // The waiting font starts only once it shows DOWNLOADING. pendingItem is cleared
            // before starting, so a later entry won't start it again.
            if (pending != null && ((PluginInfoData) pending.getTag()).status == PluginStatus.DOWNLOADING) {
                fontManagement.pendingItem = null;
                fontManagement.startPluginDownload(pending);
            }
        }
    }

    static List add(List list, Object entry) {
        // A null list becomes a new list. Otherwise the given list is changed in place and
        // returned.
        List result = list == null ? new ArrayList() : list;
        result.add(entry);
        return result;
    }
}
