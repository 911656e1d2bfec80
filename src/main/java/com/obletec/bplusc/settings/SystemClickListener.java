package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

/**
 * The system settings row: opens the system settings page.
 */
class SystemClickListener implements View.OnClickListener {
    final SettingCustomer owner;

    SystemClickListener(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Each tap starts the system settings page as a new activity.
        owner.startActivity(new Intent(owner, SystemSettingPage.class));
    }
}
