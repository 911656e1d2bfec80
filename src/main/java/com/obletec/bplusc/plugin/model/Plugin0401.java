/*
 * Describes ZIP plugin 0401 for AbsPluginBuilder, whose files go to a TTS directory on external
 * storage. It reports installed only while AppSettings.getTtsType() is 0, has an empty package
 * name and carries a size label.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

public class Plugin0401 extends AbsPluginBuilder
{

    @Override
    protected int getNameRes()
    {
        return R.string.plug_in_name_0401_male;
    }

    @Override
    protected String getDirPath()
    {
        return "/sdcard/com.norvovik.client/TTS/Male/";
    }

    @Override
    protected boolean isInstalled()
    {
        // Type 0 belongs to this plugin and type 1 to plugin 0402, so at most one of the two
        // reports installed at a time.
        int ttsType = AppSettings.getTtsType();
        return ttsType == 0;
    }

    @Override
    protected String getPackageName()
    {
        return "";
    }

    @Override
    protected PluginType getType()
    {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected int getIconRes()
    {
        return R.drawable.tts_male_icon;
    }

    @Override
    protected String getFileSize()
    {
        return "3.36M";
    }

    @Override
    protected String getPluginId()
    {
        return "0401";
    }

}
