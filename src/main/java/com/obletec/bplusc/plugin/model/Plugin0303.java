/*
 * Describes FONT plugin 0303 for AbsPluginBuilder, giving its name, sample image, font directory
 * on external storage and size label. It reports installed only while the selected font name
 * matches the font name from getPackageName; the package-name slot carries no Android package.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

public class Plugin0303 extends AbsPluginBuilder
{

    @Override
    protected int getNameRes()
    {
        return R.string.plug_in_name_0303_yuanti;
    }

    @Override
    protected String getDirPath()
    {
        return "/sdcard/com.norvovik.client/Fonts/yuan0303/";
    }

    @Override
    protected boolean isInstalled()
    {
        // Installed means currently selected, so changing the font setting changes this result.
        String fontStatus = AppSettings.getFontName();
        return fontStatus.equals(getPackageName());
    }

    @Override
    protected int getIconRes()
    {
        return R.drawable.font_yuanti_example;
    }

    @Override
    protected String getFileSize()
    {
        return "4.00M";
    }

    @Override
    protected String getPluginId()
    {
        return "0303";
    }

    @Override
    protected String getPackageName()
    {
        return "\u7fbf\u521b\u4f18\u5706K Regular";
    }

    @Override
    protected PluginType getType()
    {
        return PluginType.FONT;
    }

}
