/*
 * Describes FONT plugin 0304 for AbsPluginBuilder: name, sample image, font directory on external
 * storage and a size label. Whether it counts as installed depends on the font setting, matched
 * against the font name that getPackageName returns instead of an Android package.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

public class Plugin0304 extends AbsPluginBuilder
{

    @Override
    protected int getNameRes()
    {
        return R.string.plug_in_name_0304_hei;
    }

    @Override
    protected String getDirPath()
    {
        return "/sdcard/com.norvovik.client/Fonts/hei0304/";
    }

    @Override
    protected boolean isInstalled()
    {
        // True only while this font name is the selected one in AppSettings.
        String fontStatus = AppSettings.getFontName();
        return fontStatus.equals(getPackageName());
    }

    @Override
    protected int getIconRes()
    {
        return R.drawable.font_hei_example;
    }

    @Override
    protected String getFileSize()
    {
        return "6.25M";
    }

    @Override
    protected String getPluginId()
    {
        return "0304";
    }

    @Override
    protected String getPackageName()
    {
        return "\u6c49\u4eea\u65d7\u9ed1-40K UltraLight";
    }

    @Override
    protected PluginType getType()
    {
        return PluginType.FONT;
    }

}
