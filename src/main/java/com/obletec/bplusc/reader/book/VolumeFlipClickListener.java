package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;

/**
 * Turning pages with the volume keys follows the check box and is saved at once.
 */
class VolumeFlipClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    VolumeFlipClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The box has already toggled when onClick runs, so its state is the new setting.
        AppSettings.setVolumeKeyTurnPage(activity.volumeFlipCheckBox.isChecked());
        // Saving here keeps the choice if the reader closes.
        AppSettings.save();
    }
}
