/*
 * Drives the brightness seek bar on the eye-protection page, mirroring the blue-filter listener.
 * Each change stores the percent on the page, labels it as text such as "70%", and derives a
 * night-mode level from it. The level is then combined with the blue-filter percent that the other
 * listener keeps on the same page.
 */
package com.obletec.bplusc.settings;

import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class EyeProtectionTempListener implements SeekBar.OnSeekBarChangeListener {
    final EyeProtectionSettingPage page;
    final TextView textView;
    
    EyeProtectionTempListener(EyeProtectionSettingPage page, TextView textView) {
        this.page = page;
        this.textView = textView;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the eye-protection flag, brightness and level are copied to AppSettings
        // together. The color temperature is left to the blue-filter listener.
        AppSettings.setEyeProtectionOn(page.savedEyeProtectionOn);
        AppSettings.setBrightnessPercent(page.savedBrightnessPercent);
        AppSettings.setNightModeLevel(page.savedNightModeLevel);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        page.savedBrightnessPercent = progress;
        textView.setText(progress + "%");
        // User drags and adjusted pages use both sliders' percents and switch protection on. A
        // programmatic change uses this percent alone and persists the level immediately.
        if (fromUser || AppSettings.isEyeProtectionAdjusted()) {
            // user 调升降
            page.savedNightModeLevel = ReaderSettings.getInstance().applyNightModeLevel(progress, page.savedBlueFilterPercent);
            page.savedEyeProtectionOn = true;
            page.eyeProtectionStatusView.setBackgroundDrawable(ColorUtil.getDrawable(
                    R.drawable.open_button));
        } else {
            // system 调升降
            page.savedNightModeLevel = ReaderSettings.getInstance().calcNightModeLevel(progress);
            AppSettings.setNightModeLevel(page.savedNightModeLevel);
        }
    }
}
