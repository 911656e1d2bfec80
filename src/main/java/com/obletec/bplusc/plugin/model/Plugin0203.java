/*
 * Describes ZIP plugin 0203 for AbsPluginBuilder: name and icon resources, an unpack directory
 * under the app's private data, a size label, no package name and an installed flag fixed at true.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.norvovik.client.R;

public class Plugin0203 extends AbsPluginBuilder
{

    @Override
    protected int getNameRes()
    {
        return R.string.plug_in_name_pdf;
    }

    @Override
    protected String getDirPath()
    {
        return "/data/data/com.norvovik.client/Plugins/pdf/";
    }

    @Override
    protected boolean isInstalled()
    {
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
        // This class has no disabled-icon override, so AbsPluginBuilder's getIconResDisabled
        // applies to it.
        return R.drawable.setting_plugin_icon_pdf;
    }

    @Override
    protected String getFileSize()
    {
        return "2.84M";
    }

    @Override
    protected String getPluginId()
    {
        return "0203";
    }

}
