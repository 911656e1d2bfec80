/*
 * Describes APK plugin 0204 for AbsPluginBuilder. It has a package name instead of an unpack
 * directory, which is null. Its installed flag is fixed at true, and its size label is for
 * display.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.norvovik.client.R;

public class Plugin0204 extends AbsPluginBuilder
{

    @Override
    protected int getNameRes()
    {
        return R.string.plug_in_name_office;
    }

    @Override
    protected String getDirPath()
    {
        return null;
    }

    @Override
    protected boolean isInstalled()
    {
        return true;
    }

    @Override
    protected String getPackageName()
    {
        // The APK's package name, which takes the place of the directory that getDirPath leaves
        // null.
        return "com.ophone.reader.office";
    }

    @Override
    protected PluginType getType()
    {
        return PluginType.APK_PLUG_IN;
    }

    @Override
    protected int getIconRes()
    {
        return R.drawable.setting_plugin_icon_office;
    }

    @Override
    protected int getIconResDisabled()
    {
        return R.drawable.setting_plugin_icon_office_d;
    }

    @Override
    protected String getFileSize()
    {
        // A display label in megabytes, kept as text.
        return "7.23M";
    }

    @Override
    protected String getPluginId()
    {
        return "0204";
    }

}
