package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.norvovik.client.R;

/**
 * The eye protection page's "default settings" row: after a confirmation, protection is turned
 * off and both bars go back to their defaults (no blue filter, full brightness).
 */
class DefaultSettingClickListener implements View.OnClickListener {
    final EyeProtectionSettingPage owner;
    ReaderDialog dialog;

    DefaultSettingClickListener(EyeProtectionSettingPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the row and both dialog buttons. Button 1 is taken as OK and button
        // 2 as cancel. Any other view opens a new question.
        if (dialog != null && v == dialog.getButton(1)) {
            dialog.dismiss();
            reset();
        } else if (dialog != null && v == dialog.getButton(2)) {
            dialog.dismiss();
        } else {
            dialog = new ReaderDialog(owner, 0, 2);
            dialog.setCustomContent(new DefaultSettingDialog(owner)).setOkButton(R.string.button_confirm, this)
                    .setCancelButton(R.string.button_cancel, this);
            dialog.show();
        }
    }

    private void reset() {
        owner.savedEyeProtectionOn = false;
        owner.eyeProtectionStatusView.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
        ReaderSettings.getInstance().disableEyeProtection();
        // The bars show the defaults: 0 blue filter and 100 brightness.
        owner.blueFilterSeekBar.setProgress(0);
        owner.brightnessSeekBar.setProgress(100);
        AppSettings.setEyeProtectionOn(false);
        // The stored percents and temperature take the page's saved values, not the bar positions
        // set just above.
        AppSettings.setBlueFilterPercent(owner.savedBlueFilterPercent);
        AppSettings.setBrightnessPercent(owner.savedBrightnessPercent);
        AppSettings.setColorTemperature(owner.savedColorTemperature);
    }
}
