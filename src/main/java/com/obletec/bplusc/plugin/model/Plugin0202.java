/*
 * Describes ZIP plugin 0202 for AbsPluginBuilder: name and icon resources, an unpack directory
 * under the app's private data, a size label, no package name and an installed flag fixed at true.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.norvovik.client.R;

public class Plugin0202 extends AbsPluginBuilder
{

    @Override
    protected int getNameRes()
    {
        return R.string.plug_in_name_video;
    }

    @Override
    protected String getDirPath()
    {
        return "/data/data/com.norvovik.client/Plugins/video/";
    }

    @Override
    protected boolean isInstalled()
    {
        // A constant; PluginUnzipResultReceiver sets pluginData.installed for this id from the
        // unzip results.
        return true;
    }

    @Override
    protected String getPackageName()
    {

        return null;
    }

    @Override
    protected PluginType getType()
    {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected int getIconRes()
    {
        return R.drawable.setting_plugin_icon_video;
    }

    @Override
    protected int getIconResDisabled()
    {
        return R.drawable.setting_plugin_icon_video_d;
    }

    @Override
    protected String getFileSize()
    {
        // A human-readable size label, not a byte count.
        return "5.35M";
    }

    @Override
    protected String getPluginId()
    {
        return "0202";
    }

}
