package com.obletec.bplusc.reader;

import android.widget.RadioGroup;

import com.norvovik.client.R;

/**
 * Sends the checked format button's tagged ReaderAction when one of the three format radio
 * buttons is checked.
 */
class DisplayFormatCheckListener implements RadioGroup.OnCheckedChangeListener {
   
    final DisplayView displayView;
    
    DisplayFormatCheckListener(DisplayView displayView){
        this.displayView = displayView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ReaderAction action = null;
        switch (checkedId) {
            case R.id.reader_display_setting_format_standard:
            case R.id.reader_display_setting_format_compact:
            case R.id.reader_display_setting_format_loose:
                // Each button sends its own action, the tag on the checked button.
                action = (ReaderAction) group.findViewById(checkedId).getTag();
                break;
        }
        if (displayView.displayListener != null) {
            // Any other checked id sends a null action.
            displayView.displayListener.onReaderAction(action);
        }
    }

}
