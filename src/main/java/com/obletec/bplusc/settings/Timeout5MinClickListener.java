/*
 * Applies a 5-minute screen-off timeout chosen in the screen-protect dialog, then closes the
 * dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class Timeout5MinClickListener implements View.OnClickListener {

    final SystemSettingPage page;

    Timeout5MinClickListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // 5 × 60 × 1000 = 300000 milliseconds.
        page.screenOffTimeout = 5 * 60 * 1000;
        page.timeoutRadioFiveMinute
                .setBackgroundDrawable(ColorUtil
                        .getDrawable(R.drawable.setting_radio_button_checked));
        // Called after setting screenOffTimeout so the new value is the one applied.
        page.applyScreenTimeout();
        page.screenProtectDialog.dismiss();
    }
}
