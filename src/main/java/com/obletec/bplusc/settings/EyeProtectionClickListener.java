package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

/**
 * The eye protection row: opens the eye protection page.
 */
class EyeProtectionClickListener implements View.OnClickListener {
    final SystemSettingPage owner;

    EyeProtectionClickListener(SystemSettingPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Each tap starts the eye protection page as a new activity.
        owner.startActivity(new Intent(owner, EyeProtectionSettingPage.class));
    }
}
