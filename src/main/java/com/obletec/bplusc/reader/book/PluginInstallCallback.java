package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.BackupHandler;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Given to the video-plugin download dialog: when the user confirms, the video of the same
 * request plays if the plugin is in place by then.
 */
class PluginInstallCallback implements BackupHandler, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient: once deserialized, helper is null and onConfirm does nothing.
     */
    final transient VideoPlayHelper helper;
    /**
     * Its contents must be Serializable too, or writing this object fails.
     */
    final HashMap map;

    PluginInstallCallback(VideoPlayHelper helper, HashMap map) {
        this.helper = helper;
        this.map = map;
    }

    @Override
    public void onConfirm() {
        // Also skipped when the plugin is still missing when the user confirms.
        if (helper != null && PluginUtils.isVideoPluginInstalled()) {
            helper.playUrl(map);
        }
    }
}
