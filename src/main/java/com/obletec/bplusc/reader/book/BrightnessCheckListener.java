/*
 * Turns a radio-button choice in the reader's more-settings screen into a screen-off delay in
 * milliseconds and hands it to the activity's saveBrightnessLevel.
 */
package com.obletec.bplusc.reader.book;

import android.widget.RadioGroup;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

/**
 * 亮屏时长选择监听
 */
class BrightnessCheckListener implements RadioGroup.OnCheckedChangeListener {

    final ReaderSettingMoreActivity activity;
    
    BrightnessCheckListener(ReaderSettingMoreActivity a) {
        activity = a;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // Starts from the stored timeout, so a button id outside the five cases saves the current
        // value unchanged.
        int delay = AppSettings.getScreenOffTimeout();
        switch (checkId) {
        case R.id.reader_setting_bright1_btn:
            // Integer.MAX_VALUE milliseconds is the largest delay an int can hold; the other
            // buttons give 1, 3, 5 and 10 minutes.
            delay = Integer.MAX_VALUE;
            break;
        case R.id.reader_setting_bright2_btn:
            delay = 60000;
            break;
        case R.id.reader_setting_bright3_btn:
            delay = 180000;
            break;
        case R.id.reader_setting_bright4_btn:
            delay = 300000;
            break;
        case R.id.reader_setting_bright5_btn:
            delay = 600000;
            break;
        }
        activity.saveBrightnessLevel(delay);
    }
    
}
