package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginStatus;
import com.obletec.bplusc.plugin.PluginType;

/**
 * One plugin as a page or row shows it: built locally by an AbsPluginBuilder, or parsed from the
 * server's plugin list (which supplies downloadUrl).
 */
public class PluginInfoData {
    /**
     * TtsPluginListHandler matches a server id to a local one by prefix.
     */
    public String pluginId;
    /** string resource id of the plugin's name */
    public int name;
    public boolean installed;
    public PluginType type;
    /** icon shown when installed */
    public int iconResId;
    /** icon shown when not installed */
    public int iconUninstalled;
    /** size text such as "5.35M" */
    public String size;
    /**
     * Stays "0.0" until a downloaded size is read from the plugin's config.
     */
    public String downloadedSize = "0.0";
    public String totalSize;
    /** downloaded package (apk or zip) */
    public String filePath;
    /** directory the plugin is unzipped to */
    public String installPath;
    public String downloadUrl;
    public String packageName;
    public String fontName;
    public boolean usable;
    public String version;
    /**
     * The default when no other state is known, as in AbsPluginBuilder's last branch.
     */
    public PluginStatus status = PluginStatus.CAN_DOWNLOAD;
}
