/*
 * Click handler that flips the comic-show-page flag held on the shared SystemSettingPage, sets the
 * status view's background to the open or closed drawable, and stores the new value through
 * AppSettings.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class OfflineToggleListener implements View.OnClickListener {
    final SystemSettingPage page;

    OfflineToggleListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // Both branches clear the on and off button backgrounds, so only the status drawable shows
        // which state is active.
        if (this.page.comicShowEnabled) {
            this.page.comicShowEnabled = false;
            this.page.comicShowPageOnButton.setBackgroundDrawable(null);
            this.page.comicShowPageStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
            this.page.comicShowPageOffButton.setBackgroundDrawable(null);
        } else {
            this.page.comicShowEnabled = true;
            this.page.comicShowPageOnButton.setBackgroundDrawable(null);
            this.page.comicShowPageOffButton.setBackgroundDrawable(null);
            this.page.comicShowPageStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
        }
        // This runs after the flip, so the new value is stored; save() then writes the settings
        // out on every tap.
        AppSettings.setComicShowPageEnabled(this.page.comicShowEnabled);
        AppSettings.save();
    }
}
