/*
 * Applies a 10-minute screen-off timeout chosen in the screen-protect dialog, then closes the
 * dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class Timeout10MinClickListener implements View.OnClickListener {
    
    final SystemSettingPage page;
    
    Timeout10MinClickListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // 10 × 60 × 1000 = 600000 milliseconds.
        page.screenOffTimeout = 10 * 60 * 1000;// 10 minutes
        page.timeoutRadioTenMinute
                .setBackgroundDrawable(ColorUtil
                        .getDrawable(R.drawable.setting_radio_button_checked));
        
        // Must follow the assignment, since applyScreenTimeout works from the page's
        // screenOffTimeout.
        page.applyScreenTimeout();
        
        page.screenProtectDialog.dismiss();
    }
}
