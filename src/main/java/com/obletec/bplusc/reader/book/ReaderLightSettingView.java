/*
 * Builds the reader's brightness panel: a seek bar for manual brightness, an auto-brightness
 * toggle and an eye-protection switch. applyAutoBrightness is the shared path for loading and
 * toggling: it moves the bar to the stored brightness, stores and applies the auto mode to the
 * activity, swaps the bar drawable and broadcasts the mode. refresh repeats that and redraws the
 * eye-protection image from AppSettings.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.widget.ReaderWidgetListener;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.view.SeekbarPlus;
import com.norvovik.client.R;

/**
 * <p>Title: ReaderLightSettingView</p>
 * <p>Description: 电子阅读器阅读界面 亮度调节选项对应Widget</p>
 *
 */
public class ReaderLightSettingView extends RelativeLayout {
    /** 拖动球 */
    private SeekBar brightnessSeekBar ;
    private CheckBox autoBrightnessCheck;

    /** 阅读器亮度变化Listener */
    ReaderWidgetListener brightnessListener;
    /**
     * Must be an Activity, because applyAutoBrightness casts it to one.
     */
    Context context;

    private View.OnClickListener checkClickListener = new CheckClickListener(this);

    // 护眼功能相关
    ImageView eyeProtectionImage;
    private View eyeProtectionLayout;

    public ReaderLightSettingView(Context c) {
        super(c);
        context = c;
        init();
    }

    public ReaderLightSettingView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        init();
    }

    private void init(){

        // 加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reader_light_setting_layout, this);
        brightnessSeekBar = (SeekBar) findViewById(R.id.light_control_seekbar);
        autoBrightnessCheck = (CheckBox) findViewById(R.id.bookreader_light);
        eyeProtectionLayout = (View) findViewById(R.id.reader_display_setting_eye_protection_layout);

        // 初始化函数
        brightnessSeekBar.setMax(225);
        loadAutoBrightness();
        initSeekBar();
        initEyeProtection();

        // 设置checkbox 点击事件
        autoBrightnessCheck.setOnClickListener(checkClickListener);
    }

    // 初始化护眼功能
    private void initEyeProtection(){

        // 初始化变量
        eyeProtectionImage = (ImageView) findViewById(R.id.reader_display_setting_eye_protection);
        // 初始化效果图
        if(AppSettings.isEyeProtectionOn()){
            eyeProtectionImage.setBackgroundResource(R.drawable.eye_protection_open);
        }else{
            eyeProtectionImage.setBackgroundResource(R.drawable.eye_protection_close);
        }
        // 设置点击和长按事件
        eyeProtectionLayout.setOnClickListener(new LightSettingClickListener (this));
        eyeProtectionLayout.setOnLongClickListener(new EyeProtectionLongClickListener(this));
    }

    // checkbox 是否自动开启亮度调节
    private void loadAutoBrightness() {
        applyAutoBrightness(AppSettings.isAutoBrightness());
    }

    // 切换自动亮度
    final void toggleAutoBrightness(){
        applyAutoBrightness(!AppSettings.isAutoBrightness());
    }

    // 亮度调节选项
    private void applyAutoBrightness(boolean checked) {

        setBrightnessProgress(AppSettings.getBrightness());
        BrightnessSettings.setAutoBrightness(checked);
        // The cast fails unless the view was created with an Activity context.
        BrightnessSettings.applyAutoBrightness((Activity)context, checked);
        // The selected state, not the checked state, shows the mode.
        autoBrightnessCheck.setSelected(checked);
        if (checked) {
            SeekbarPlus.applyProgressDrawable(brightnessSeekBar, R.drawable.paper_reader_toolbarsystem_seekbar);
        } else {
            SeekbarPlus.applyProgressDrawable(brightnessSeekBar, R.drawable.paper_reader_toolbar_seekbar);
        }

        // Sent on every call, including construction and refresh, with the mode as a boolean
        // extra.
        Intent intent = new Intent("pdf_broadcast_receivercom.norvovik.client");
        intent.putExtra("ISAUTOBRIGHT",checked);
        context.sendBroadcast(intent);
    }

    // 护眼功能
    public void refresh(){
        loadAutoBrightness();
        if(AppSettings.isEyeProtectionOn()){
            eyeProtectionImage.setBackgroundResource(R.drawable.eye_protection_open);
        }
        else{
            eyeProtectionImage.setBackgroundResource(R.drawable.eye_protection_close);
        }

    }

    private void initSeekBar() {
        brightnessSeekBar.setMax(225);
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this));
    }

    public void setListener(ReaderWidgetListener brightnessListener) {
        this.brightnessListener = brightnessListener;
    }

    public void setBrightnessProgress(int brightness) {
        // Brightness 30 maps to 0 and 255 to 225, so 130 gives 100; the seek bar clamps values
        // outside its range.
        int progress = brightness - 30; // progress: from 0 to 225
        brightnessSeekBar.setProgress(progress);

    }
}
