/*
 * Gives the display setting view's more-settings row a pressed background while a finger is down
 * or moving on it, and restores its normal item background on any other touch action.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

/**
 * 设置项按下时切换背景的触摸监听
 */
class DisplaySettingTouchListener implements View.OnTouchListener {

    final ReaderDisplaySettingView settingView;

    DisplaySettingTouchListener(ReaderDisplaySettingView view) {
        settingView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
            int pressbgResId = R.drawable.tools_bar_icon_bg_pressed;
            
            // Night mode swaps in a darker pressed drawable.
            if (AppSettings.isNightMode()) {
                pressbgResId = R.drawable.tools_bar_icon_bg_pressed_night;
            }
            if (v.equals(settingView.moreLayout)) {
                settingView.moreLayout.setBackgroundDrawable(settingView.context.getResources().getDrawable(pressbgResId));
            }
        }
        else {
            if (settingView.moreLayout != null) {
                settingView.moreLayout.setBackgroundDrawable(settingView.getResources().getDrawable(R.drawable.reader_more_setting_item_bg));
            }
        }
        // Returning false leaves the event unconsumed, so the row's own click handling still runs
        // after the background change.
        return false;
    }
    
}
