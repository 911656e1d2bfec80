/*
 * Applies the "never" choice from the screen-protect dialog as the largest timeout, then closes
 * the dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class TimeoutNeverClickListener implements View.OnClickListener {
    
    final SystemSettingPage page;
    
    TimeoutNeverClickListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // 2147483647 milliseconds, the largest int, is about 24.8 days.
        page.screenOffTimeout = Integer.MAX_VALUE;
        page.timeoutRadioNever
                .setBackgroundDrawable(ColorUtil
                        .getDrawable(R.drawable.setting_radio_button_checked));
        // Called after setting screenOffTimeout so the new value is the one applied.
        page.applyScreenTimeout();
        page.screenProtectDialog.dismiss();
    }
}
