/*
 * Applies a 1-minute screen-off timeout chosen in the screen-protect dialog, then closes the
 * dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class Timeout1MinClickListener implements View.OnClickListener {
    
    final SystemSettingPage page;
    
    Timeout1MinClickListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // 60000 milliseconds, which is 60 seconds.
        page.screenOffTimeout = 60000;
        page.timeoutRadioOneMinute
                .setBackgroundDrawable(ColorUtil
                        .getDrawable(R.drawable.setting_radio_button_checked));
        // Called after setting screenOffTimeout so the new value is the one applied.
        page.applyScreenTimeout();
        page.screenProtectDialog.dismiss();
    }
}
