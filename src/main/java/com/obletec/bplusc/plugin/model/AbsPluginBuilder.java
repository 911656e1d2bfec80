package com.obletec.bplusc.plugin.model;

import android.content.Context;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.plugin.PluginStatus;
import com.obletec.bplusc.plugin.PluginType;

import java.io.File;

/**
 * Describes one local plugin (subclasses Plugin&lt;id&gt;) and builds its PluginInfoData, with the
 * download progress kept in the plugin's .cfg file (keys written by DownloadContentPresenter).
 */
public abstract class AbsPluginBuilder {

    protected abstract int getNameRes();

    protected abstract String getDirPath();

    protected abstract boolean isInstalled();

    protected abstract String getPackageName();

    protected abstract PluginType getType();

    protected abstract int getIconRes();

    /**
     * Without a separate greyed icon, both states show the same icon.
     */
    protected int getIconResDisabled() {
        return getIconRes();
    }

    protected abstract String getFileSize();

    protected abstract String getPluginId();

    /**
     * Status order matters: installed or a non-empty install directory wins over any stored
     * download state, and a stored "8" counts only while the downloaded file still exists.
     */
    public PluginInfoData getPluginInfo(Context context) {
        PluginInfoData data = new PluginInfoData();
        data.pluginId = getPluginId();
        data.name = getNameRes();
        data.installPath = getDirPath();
        data.installed = isInstalled();
        data.packageName = getPackageName();
        data.type = getType();
        data.iconResId = getIconRes();
        data.iconUninstalled = getIconResDisabled();
        data.size = getFileSize();
        // For a font the package name doubles as the font name.
        if (data.type == PluginType.FONT) {
            data.fontName = data.packageName;
        }
        data.downloadUrl = HttpUtils.getConfigValue(data.pluginId, "url");
        data.filePath = HttpUtils.getConfigValue(data.pluginId, "localPath");
        String total = HttpUtils.getConfigValue(data.pluginId, "totalSize");
        // a plugin never downloaded has no size yet: 0, as the download queue reads it
        data.totalSize = total != null ? total : "0";
        // With no stored value, downloadedSize keeps its default "0.0".
        String downloaded = HttpUtils.getConfigValue(data.pluginId, "downloadSize");
        if (downloaded != null) {
            data.downloadedSize = downloaded;
        }
        String stored = HttpUtils.getConfigValue(data.pluginId, "status");
        // list() gives null for a missing or unreadable directory, which counts as not unzipped.
        String[] children = data.installPath == null ? null : new File(data.installPath).list();
        if (data.installed) {
            data.status = PluginStatus.USING;
        } else if (children != null && children.length > 0) {
            data.status = PluginStatus.CAN_USE;
        } else if ("1".equals(stored)) {
            data.status = PluginStatus.DOWNLOADING;
        } else if ("5".equals(stored)) {
            data.status = PluginStatus.PAUSE;
        } else if ("6".equals(stored)) {
            data.status = PluginStatus.WAITING;
        } else if ("8".equals(stored) && data.filePath != null && new File(data.filePath).exists()) {
            data.status = PluginStatus.CAN_INSTALL;
        } else {
            data.status = PluginStatus.CAN_DOWNLOAD;
        }
        // Only a plugin in use or ready to use is marked usable.
        data.usable = data.status == PluginStatus.USING || data.status == PluginStatus.CAN_USE;
        return data;
    }
}
