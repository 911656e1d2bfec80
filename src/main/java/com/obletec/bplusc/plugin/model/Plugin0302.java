/*
 * Describes FONT plugin 0302 for AbsPluginBuilder, with its name, sample image, font directory on
 * external storage and size label. Its installed state follows the font setting: true only when
 * AppSettings.getFontName() equals the font name that getPackageName returns.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

public class Plugin0302 extends AbsPluginBuilder
{

    @Override
    protected int getNameRes()
    {
        return R.string.plug_in_name_0302_kaiti;
    }

    @Override
    protected String getDirPath()
    {
        return "/sdcard/com.norvovik.client/Fonts/kai0302/";
    }

    @Override
    protected boolean isInstalled()
    {
        // Selecting a different font family makes this plugin report not installed.
        String fontStatus = AppSettings.getFontName();
        return fontStatus.equals(getPackageName());
    }

    @Override
    protected int getIconRes()
    {
        return R.drawable.font_kaiti_example;
    }

    @Override
    protected String getFileSize()
    {
        return "9.32M";
    }

    @Override
    protected String getPluginId()
    {
        return "0302";
    }

    @Override
    protected String getPackageName()
    {
        return "\u6c49\u4eea\u6977\u4f53K Regular";
    }

    @Override
    protected PluginType getType()
    {
        return PluginType.FONT;
    }

}
