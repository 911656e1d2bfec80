/*
 * Click handler that flips the continue-play flag on the shared SystemSettingPage and reports the
 * matching on or off tracking event through the page. It then sets the status background to the
 * open or closed drawable and stores the new value through AppSettings.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

class PlayToggleListener implements View.OnClickListener {
    final SystemSettingPage page;

    PlayToggleListener(SystemSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (this.page.continuePlayEnabled) {
            // The event name and an empty parameter are stored on the page before being passed to
            // startTrackOnEvent, so those fields hold the last event sent.
            this.page.trackEventName = "set_lisContPlay_off";
            this.page.trackEventParam = "";
            this.page.startTrackOnEvent(this.page.trackEventName, this.page.trackEventParam);
            this.page.continuePlayEnabled = false;
            this.page.continuePlayStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
        } else {
            this.page.trackEventName = "set_lisContPlay_on";
            this.page.trackEventParam = "";
            this.page.startTrackOnEvent(this.page.trackEventName, this.page.trackEventParam);
            this.page.continuePlayEnabled = true;
            this.page.continuePlayStatus.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
        }
        // This runs after either branch, so the stored value matches the flag just set.
        AppSettings.setContinuePlayEnabled(this.page.continuePlayEnabled);
        AppSettings.save();
    }
}
