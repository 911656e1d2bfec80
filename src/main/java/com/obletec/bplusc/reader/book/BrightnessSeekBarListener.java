package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.settings.BrightnessSettings;

/**
 * Two brightness sliders use this listener. In the reader's light panel the progress 0..225 is the
 * screen brightness 30..255: it is applied to the window at once and saved. On the settings screen
 * it is the brightness overlay in percent: the overlay colour is black with alpha up to 90 (30 %
 * gives 0x1B000000, the default).
 */
class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderLightSettingView lightView;
    final ReaderSettingMoreActivity activity;

    BrightnessSeekBarListener(ReaderLightSettingView lightView) {
        this.lightView = lightView;
        this.activity = null;
    }

    BrightnessSeekBarListener(ReaderSettingMoreActivity activity) {
        this.lightView = null;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        if (lightView != null) {
            // The offset keeps the screen from going fully dark: progress 0 gives 30, so 30/255 ≈
            // 0.12 window brightness.
            int brightness = progress + 30;
            // With auto brightness on, the window is left to the system, but the value is still
            // saved on release.
            if (lightView.context instanceof Activity && !AppSettings.isAutoBrightness()) {
                Activity host = (Activity) lightView.context;
                WindowManager.LayoutParams lp = host.getWindow().getAttributes();
                lp.screenBrightness = brightness / 255f;
                host.getWindow().setAttributes(lp);
            }
        } else {
            activity.brightnessPercent.setText("" + progress + "%");
            AppSettings.setBrightnessPercent(progress);
            // Alpha sits in the top byte: 30 % gives round(27.0) = 27 = 0x1B, so 0x1B000000.
            AppSettings.setBrightnessColor(Math.round(progress * 90f / 100f) << 24);
            // The eye-protection filter is built from the night level.
            AppSettings.setNightModeLevel(ReaderSettings.getInstance().calcNightModeLevel(progress));
            ReaderSettings.getInstance().refreshEyeProtection();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (lightView != null) {
            // Only the light panel saves the screen brightness, and only when the drag ends, not
            // on every step.
            int brightness = seekBar.getProgress() + 30;
            AppSettings.setBrightness(brightness);
            BrightnessSettings.saveBrightness(lightView.context, brightness);
        }
        // Both sliders persist here, once per drag.
        AppSettings.save();
    }
}
