package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * Download progress of a font: updates the font's row while the font page is open.
 */
class FontDownloadCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // No bundle, no data or a closed font page (null map) means the message is dropped but
        // still consumed.
        DownloadData d = bundle == null ? null : (DownloadData) bundle.getSerializable("plugin_down_data");
        if (d == null || FontManagement.pluginViews == null) {
            return true;
        }
        // Rows are keyed by contentId. Progress for a font with no row is ignored.
        RelativeLayout item = (RelativeLayout) FontManagement.pluginViews.get(d.contentId);
        if (item == null) {
            return true;
        }
        PluginInfoData data = (PluginInfoData) item.getTag();
        data.totalSize = d.totalSize;
        // downloadedSize is kept as a String on the row data, totalSize as delivered.
        data.downloadedSize = String.valueOf(d.downloadedSize);
        data.filePath = d.filePath;
        FontManagement.updateItemStatus(item, statusOf(d.status));
        return true;
    }

    private static PluginStatus statusOf(int downloadState) {
        // Compared by ordinal, since d.status carries DownloadState.ordinal(). A finished download
        // shows as INSTALLING.
        if (downloadState == DownloadState.DOWNLOAD_FINISH.ordinal()) {
            return PluginStatus.INSTALLING;
        }
        // Fail and pause both show as PAUSE. Anything else counts as still downloading.
        if (downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal() || downloadState == DownloadState.DOWNLOAD_FAIL.ordinal()) {
            return PluginStatus.PAUSE;
        }
        return PluginStatus.DOWNLOADING;
    }
}
