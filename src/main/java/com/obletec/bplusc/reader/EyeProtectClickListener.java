package com.obletec.bplusc.reader;

/**
 * Told when the read-aloud panel's eye protection switch is tapped.
 */
public interface EyeProtectClickListener {

    void onEyeProtectClick(boolean enabled);
}
