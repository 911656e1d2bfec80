package com.obletec.bplusc.reader;

/**
 * Told when the read-aloud panel's brightness switch is turned on or off.
 */
public interface BrightnessCheckedListener {

    /**
     * checked is true when the switch was turned on.
     */
    void onBrightnessChecked(boolean checked);
}
