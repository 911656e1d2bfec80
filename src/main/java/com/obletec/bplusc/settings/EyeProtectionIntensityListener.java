/*
 * Drives the blue-filter seek bar on the eye-protection page. Each progress change stores the
 * percent on the page, shows it as text such as "40%", and derives a color temperature from it.
 * The page's saved fields act as a buffer shared with the brightness slider's listener, and the
 * stop-tracking callback copies them into AppSettings once a drag ends.
 */
package com.obletec.bplusc.settings;

import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class EyeProtectionIntensityListener implements SeekBar.OnSeekBarChangeListener {
    final EyeProtectionSettingPage page;
    final TextView textView;
    
    EyeProtectionIntensityListener(EyeProtectionSettingPage page, TextView textView) {
        this.page = page;
        this.textView = textView;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Values are written only when the finger lifts, so intermediate drag positions never
        // reach AppSettings through this path.
        AppSettings.setEyeProtectionOn(page.savedEyeProtectionOn);
        AppSettings.setBlueFilterPercent(page.savedBlueFilterPercent);
        AppSettings.setColorTemperature(page.savedColorTemperature);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        page.savedBlueFilterPercent = progress;
        textView.setText(progress + "%");
        // A user drag, or a page already marked as adjusted, mixes this percent with the
        // brightness slider's saved percent and forces eye protection on. Otherwise the
        // temperature comes from this percent alone and is stored at once.
        if (fromUser || AppSettings.isEyeProtectionAdjusted()) {
            // user 调色温
            page.savedColorTemperature = ReaderSettings.getInstance().applyColorTemperature(progress, page.savedBrightnessPercent);
            page.savedEyeProtectionOn = true;
            page.eyeProtectionStatusView.setBackgroundDrawable(ColorUtil.getDrawable(
                    R.drawable.open_button));
        } else {
            // system 调色温
            page.savedColorTemperature = ReaderSettings.getInstance().calcColorTemperature(progress);
            AppSettings.setColorTemperature(page.savedColorTemperature);
        }
    }
}
