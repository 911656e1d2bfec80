/*
 * Registers the reader's drawables, colours, font-name mappings and extra title style with the
 * base Resource class, and switches the media background colour for night mode. Display metrics
 * captured in the constructor decide whether small-screen note icons are used. A static instance
 * makes one object reachable through getInstance.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.neusoft.html.Resource;
import com.norvovik.client.R;

/**
 * 阅读器专用的资源生成类，继承自封装的基础资源生成类
 */
public class ReaderResource extends Resource {

    private static ReaderResource instance;

    private DisplayMetrics m;

    public ReaderResource(Activity a) {
        super();
        // Every construction replaces the static instance, whether or not it came through
        // getInstance.
        instance = this;
        m = new DisplayMetrics();
        // Screen metrics are read once here and reused by initResource.
        a.getWindowManager().getDefaultDisplay().getMetrics(m);
    }

    /**
     * Creates the instance lazily on the first call; later calls ignore the activity argument.
     */
    public static ReaderResource getInstance(Activity a) {
        if (instance == null) {
            instance = new ReaderResource(a);
        }
        return instance;
    }

    @Override
    protected void initResource() {
        setDrawable("radio_unchecked", R.drawable.radiobutton_not_checked);
        setDrawable("radio_checked", R.drawable.radiobutton_checked);
        setDrawable("button_pressed", R.drawable.compose_button_normal1);
        setDrawable("button_release", R.drawable.compose_button_normal1);
        setDrawable("default_image", R.drawable.compose_default_image);
        setDrawable("video_release", R.drawable.compose_video_play);
        setDrawable("video_pressed", R.drawable.compose_video_play);
        setDrawable("audio_play_pressed", R.drawable.compose_audio_pasue);
        setDrawable("audio_play_release", R.drawable.compose_audio_pasue);
        setDrawable("audio_pause_pressed", R.drawable.compose_audio_play);
        setDrawable("audio_pause_release", R.drawable.compose_audio_play);
        setDrawable("audio_seekbar_thumb", R.drawable.compose_seekbar_thumb1);

        setColor("color_media_background", 0xffffffff);

        // Maps four generic font family names to specific custom font names.
        setCustomFont("宋体", "汉仪书宋二K Regular");
        setCustomFont("楷体", "汉仪楷体K Regular");
        setCustomFont("圆体", "羿创优圆K Regular");
        setCustomFont("黑体", "汉仪旗黑-40K UltraLight");

        // 对较小的屏幕进行适配
        if (null != m && m.heightPixels * m.widthPixels <= 153600) {
            setDrawable("note_release", R.drawable.compose_note_icon_low);
            setDrawable("note_pressed", R.drawable.compose_note_icon_low);
        }else{
            setDrawable("note_release", R.drawable.compose_note_icon);
            setDrawable("note_pressed", R.drawable.compose_note_icon);
        }

        setExtralTitleStyle("font-weight:bold;text-indent:0em;font-size:1.21em;margin:4.5em 0em 5.0em 0em;line-height:1em;font-family:黑体");

    }

    /**
     * 改变阅读模式
     * 
     * @param isNightMode
     */
    public void setNightMode(boolean isNightMode) {
        // Only the media background colour changes between modes: light grey at night and white
        // otherwise, matching the default set in initResource.
        if (isNightMode) {
            setColor("color_media_background", 0xffC7C7C7);
        }
        else {
            setColor("color_media_background", 0xffffffff);
        }
    }
}
