/*
 * Toggles the receive-message switch, kept on the page as memoryResident. A tap records a tracking
 * event named for the new state, flips the flag, swaps the switch drawable, and writes the flag to
 * AppSettings.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class ReceiveMessageToggleListener implements View.OnClickListener {
    
    final SystemSettingPage page;
    
    ReceiveMessageToggleListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // When the flag is currently true, the tap turns it off and records "set_receiveMess_off".
        // Otherwise it turns it on and records "set_receiveMess_on".
        if (page.memoryResident) {
            page.pendingTextA = "set_receiveMess_off";
            page.pendingTextB = "";
            page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

            page.memoryResident = false;
            (page.memoryResidentStatus)
                    .setBackgroundDrawable(ColorUtil
                            .getDrawable(R.drawable.offline_close_background));
        } else {
            page.pendingTextA = "set_receiveMess_on";
            page.pendingTextB = "";
            page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

            page.memoryResident = true;
            (page.memoryResidentStatus)
                    .setBackgroundDrawable(ColorUtil
                            .getDrawable(R.drawable.open_button));
        }
        // Stored after either branch with the flag's new value.
        AppSettings.setMemoryResident(page.memoryResident);
    }
}
