/*
 * Describes FONT plugin 0301 for AbsPluginBuilder: name, sample image, a font directory on
 * external storage and a size label. It counts as installed only while the app's selected font
 * name equals the string from getPackageName, which holds a font name here rather than an Android
 * package.
 */
package com.obletec.bplusc.plugin.model;

import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

public class Plugin0301 extends AbsPluginBuilder
{

    @Override
    protected int getNameRes()
    {
        return R.string.plug_in_name_0301_song;
    }

    @Override
    protected String getDirPath()
    {
        return "/sdcard/com.norvovik.client/Fonts/song0301/";
    }

    @Override
    protected boolean isInstalled()
    {
        // Picking any other font in settings makes this return false.
        String fontStatus = AppSettings.getFontName();
        return fontStatus.equals(getPackageName());
    }

    @Override
    protected int getIconRes()
    {
        return R.drawable.font_fangsong_example;
    }

    @Override
    protected String getFileSize()
    {
        return "6.69M";
    }

    @Override
    protected String getPluginId()
    {
        return "0301";
    }

    @Override
    protected String getPackageName()
    {
        return "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular";
    }

    @Override
    protected PluginType getType()
    {
        return PluginType.FONT;
    }

}
