package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.BrightnessCheckedListener;
import com.obletec.bplusc.settings.BrightnessSettings;

/**
 * The read-aloud panel's automatic brightness switch: on follows the system brightness, off goes
 * back to the reader's own brightness.
 */
class TtsBrightnessListener implements BrightnessCheckedListener {

    final LocalBookReader reader;

    TtsBrightnessListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onBrightnessChecked(boolean checked) {
        // The switch is stored through the settings with the reader as context, and nothing on the
        // reader is set directly.
        BrightnessSettings.setAutoBrightness(reader, checked);
    }
}
