package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.obletec.bplusc.settings.AppSettings;

/**
 * Brightness slider of the indicator bar. Its scale is 0..255 in night mode and 0..100 otherwise;
 * the brightness is applied to the window while dragging and saved when let go.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BookScrollableIndicatorBar bar;
    final boolean nightMode;

    SeekBarListener(BookScrollableIndicatorBar bar, boolean nightMode) {
        this.bar = bar;
        this.nightMode = nightMode;
    }

    /**
     * Maps progress to brightness 30..255. Night 20 gives 30 (the floor); day 50 gives 50*255/100
     * = 127.
     */
    private int toBrightness(int progress) {
        int brightness = nightMode ? progress : progress * 255 / 100;
        return Math.max(30, Math.min(255, brightness));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && bar.getContext() instanceof Activity) {
            Activity host = (Activity) bar.getContext();
            WindowManager.LayoutParams lp = host.getWindow().getAttributes();
            // Window brightness takes 0..1, so 127 becomes about 0.5. Only user drags in an
            // Activity host change it.
            lp.screenBrightness = toBrightness(progress) / 255f;
            host.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves the 30..255 value rather than the raw progress, and only when the drag ends.
        AppSettings.setBrightness(toBrightness(seekBar.getProgress()));
        AppSettings.save();
    }
}
