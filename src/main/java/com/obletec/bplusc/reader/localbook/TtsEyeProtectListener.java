package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.EyeProtectClickListener;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;

/**
 * The read-aloud panel's eye protection switch.
 */
class TtsEyeProtectListener implements EyeProtectClickListener {

    final LocalBookReader reader;

    TtsEyeProtectListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onEyeProtectClick(boolean enabled) {
        // The stored switch is written first, then the reader settings apply it, so both hold the
        // same state.
        AppSettings.setEyeProtectionOn(enabled);
        if (enabled) {
            ReaderSettings.getInstance().enableEyeProtection();
        } else {
            ReaderSettings.getInstance().disableEyeProtection();
        }
    }
}
