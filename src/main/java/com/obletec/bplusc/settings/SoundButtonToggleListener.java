/*
 * Toggles the sound switch on the system settings page. A tap records a tracking event named for
 * the new state and flips soundEnabled. It clears the backgrounds of the on and off buttons, swaps
 * the status drawable between the open and closed images, then stores and commits the flag.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class SoundButtonToggleListener implements View.OnClickListener {
    
    final SystemSettingPage page;
    
    SoundButtonToggleListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // When sound is currently enabled, this branch turns it off and records
        // "set_soundButton_off". The other branch turns it on and records "set_soundButton_on".
        if (page.soundEnabled) {
            page.pendingTextA = "set_soundButton_off";
            page.pendingTextB = "";
            page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

            page.soundEnabled = false;
            // Both branches clear the on and off button backgrounds, so only soundStatus shows the
            // state.
            page.soundOnButton.setBackgroundDrawable(null);
            page.soundStatus
                    .setBackgroundDrawable(ColorUtil
                            .getDrawable(R.drawable.offline_close_background));
            page.soundOffButton.setBackgroundDrawable(null);
        } else {
            page.pendingTextA = "set_soundButton_on";
            page.pendingTextB = "";
            page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

            page.soundEnabled = true;
            page.soundOnButton.setBackgroundDrawable(null);
            page.soundOffButton.setBackgroundDrawable(null);
            page.soundStatus.setBackgroundDrawable(ColorUtil
                    .getDrawable(R.drawable.open_button));
        }
        // Written after either branch with the flag's new value.
        AppSettings.setSoundEnabled(page.soundEnabled);
        AppSettings.commit();
    }
    
}
