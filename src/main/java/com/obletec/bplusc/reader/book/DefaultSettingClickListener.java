package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;

/**
 * "Restore defaults" puts the blue filter and brightness overlays back to 40 % and 30 %.
 */
class DefaultSettingClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    DefaultSettingClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.restoreDefaults();
        // Saved at once, as the slider does on release, so the restored defaults persist.
        AppSettings.save();
    }
}
