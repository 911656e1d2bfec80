package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * Download progress of a video, PDF or Office plugin: updates its page while it is open.
 */
class HandlerCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        DownloadData d = bundle == null ? null : (DownloadData) bundle.getSerializable("plugin_down_data");
        // A null contentLayout means the plugin page is not open, and the message is dropped.
        if (d == null || PluginInfo.contentLayout == null) {
            return true;
        }
        PluginInfoData data = (PluginInfoData) PluginInfo.contentLayout.getTag();
        // Only progress for the plugin this page shows is applied. Other downloads are ignored.
        if (data == null || !data.pluginId.equals(d.contentId)) {
            return true;
        }
        data.totalSize = d.totalSize;
        data.downloadedSize = String.valueOf(d.downloadedSize);
        data.filePath = d.filePath;
        if (d.status == DownloadState.DOWNLOAD_FINISH.ordinal()) {
            // An apk waits in CAN_INSTALL for the user. Any other type goes straight to
            // INSTALLING.
            PluginInfo.updateStatus(data.type == PluginType.APK_PLUG_IN ? PluginStatus.CAN_INSTALL : PluginStatus.INSTALLING);
        } else if (d.status == DownloadState.DOWNLOAD_PAUSE.ordinal() || d.status == DownloadState.DOWNLOAD_FAIL.ordinal()) {
            // A failure is shown as PAUSE. Every other state counts as DOWNLOADING.
            PluginInfo.updateStatus(PluginStatus.PAUSE);
        } else {
            PluginInfo.updateStatus(PluginStatus.DOWNLOADING);
        }
        return true;
    }
}
