/*
 * Highlights the more-settings screen's root view while a finger is down or moving on the back
 * button or the root view itself, and clears that background on any other touch action.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

/**
 * 设置项按下时切换背景的触摸监听
 */
class SettingMoreTouchListener implements View.OnTouchListener {

    final ReaderSettingMoreActivity settingActivity;

    SettingMoreTouchListener(ReaderSettingMoreActivity s) {
        settingActivity = s;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
            int pressbgResId = R.drawable.tools_bar_icon_bg_pressed;
            
            // Night mode uses the darker pressed drawable.
            if (AppSettings.isNightMode()) {
                pressbgResId = R.drawable.tools_bar_icon_bg_pressed_night;
            }
            if (v == settingActivity.backButton || v == settingActivity.rootView) {
                settingActivity.rootView.setBackgroundDrawable(settingActivity.context.getResources().getDrawable(pressbgResId));
            }
        }
        else {
            if (null != settingActivity.rootView) {
                // Setting null removes the highlight entirely instead of restoring a default
                // drawable.
                settingActivity.rootView.setBackgroundDrawable(null);
            }
        }
        // Returning false lets the touched view still handle its click.
        return false;
    }
    
}
