/*
 * Maps the checked page-turn radio button to the ReaderAction stored as that button's view tag and
 * passes it to the activity's applyPageMode.
 */
package com.obletec.bplusc.reader.book;

import android.widget.RadioGroup;

import com.obletec.bplusc.reader.ReaderAction;
import com.norvovik.client.R;

/**
 * 翻页模式选择监听
 */
class PageModeCheckListener implements RadioGroup.OnCheckedChangeListener {

    final ReaderSettingMoreActivity activity;
    
    PageModeCheckListener(ReaderSettingMoreActivity a) {
        activity = a;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup arg0, int checkId) {
        // An id outside the four page-mode buttons leaves action null, and applyPageMode then
        // receives null.
        ReaderAction action = null;
        switch (checkId) {
        case R.id.reader_display_setting_pagemode_smooth:
            // Each radio's tag must hold a ReaderAction or null, or this cast throws
            // ClassCastException.
            action = (ReaderAction) activity.smoothRadio.getTag();
            break;
        case R.id.reader_display_setting_pagemode_simulate:
            action = (ReaderAction) activity.simulateRadio.getTag();
            break;
        case R.id.reader_display_setting_pagemode_translate:
            action = (ReaderAction) activity.translateRadio.getTag();
            break;
        case R.id.reader_display_setting_pagemode_none:
            action = (ReaderAction) activity.noneRadio.getTag();
            break;
        }
        activity.applyPageMode(action);
    }
    
}
