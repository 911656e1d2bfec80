/*
 * Toggles the offline-download switch on the system settings page. Each tap records a tracking
 * event, flips the page flag, swaps the switch drawable between the open and closed backgrounds,
 * then stores the flag and calls commit.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class OfflineDownloadToggleListener implements View.OnClickListener {
    
    final SystemSettingPage page;
    
    OfflineDownloadToggleListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // The event name reports the state being moved to: an enabled flag records
        // "set_offDownload_off" before it is cleared.
        if (page.offlineDownloadFlag) {
            page.pendingTextA = "set_offDownload_off";
            page.pendingTextB = "";
            page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

            page.offlineDownloadFlag = false;
            (page.offlineDownloadStatus)
                    .setBackgroundDrawable(ColorUtil
                            .getDrawable(R.drawable.offline_close_background));
        } else {
            page.pendingTextA = "set_offDownload_on";
            page.pendingTextB = "";
            page.startTrackOnEvent(page.pendingTextA, page.pendingTextB);

            page.offlineDownloadFlag = true;
            (page.offlineDownloadStatus)
                    .setBackgroundDrawable(ColorUtil
                            .getDrawable(R.drawable.open_button));
        }
        // The flag is written after both branches, so storage receives the new value.
        AppSettings.setOfflineDownloadEnabled(page.offlineDownloadFlag);
        AppSettings.commit();
    }
    
}
