package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;

/**
 * The blue-filter overlay in percent: the overlay colour is black with alpha up to 192 (40 %
 * gives 0x4D000000, the default).
 */
class BlueFilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ReaderSettingMoreActivity activity;

    BlueFilterSeekBarListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.blueFilterPercent.setText("" + progress + "%");
        AppSettings.setBlueFilterPercent(progress);
        // Alpha is the progress scaled to 0-192 in the top byte, and the colour stays black: 100 %
        // gives 0xC0000000.
        AppSettings.setBlueFilterColor(Math.round(progress * 192f / 100f) << 24);
        // The eye-protection filter is built from the colour temperature.
        AppSettings.setColorTemperature(ReaderSettings.getInstance().calcColorTemperature(progress));
        ReaderSettings.getInstance().refreshEyeProtection();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Settings change with every move but are saved only when the finger lifts.
        AppSettings.save();
    }
}
