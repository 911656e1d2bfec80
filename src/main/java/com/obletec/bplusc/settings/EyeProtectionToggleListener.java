/*
 * Flips eye protection on the eye-protection page. It updates the page flag and switch drawable,
 * enables or disables the effect through ReaderSettings, and shows a short toast. Then it persists
 * the flag, which both seek-bar listeners also read and overwrite.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

// 眼部护理 on off
class EyeProtectionToggleListener implements android.view.View.OnClickListener {
    final EyeProtectionSettingPage page;
    
    EyeProtectionToggleListener(EyeProtectionSettingPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.savedEyeProtectionOn) {
            page.savedEyeProtectionOn = false;
            page.eyeProtectionStatusView.setBackgroundDrawable(ColorUtil.getDrawable(
                    R.drawable.offline_close_background));
            ReaderSettings.getInstance().disableEyeProtection();
            Toast.makeText(page, R.string.eye_protection_close, Toast.LENGTH_SHORT).show();
        } else {
            page.savedEyeProtectionOn = true;
            page.eyeProtectionStatusView.setBackgroundDrawable(ColorUtil.getDrawable(
                    R.drawable.open_button));
            ReaderSettings.getInstance().enableEyeProtection();
            Toast.makeText(page, R.string.eye_protection_open, Toast.LENGTH_SHORT).show();
        }
        // This is saved after either branch, so the stored flag always matches the page flag just
        // set.
        AppSettings.setEyeProtectionOn(page.savedEyeProtectionOn);
    }
}
