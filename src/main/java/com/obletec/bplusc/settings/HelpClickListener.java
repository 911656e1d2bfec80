package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.help.HelpMainPage;

/**
 * The help row: opens the help topics.
 */
class HelpClickListener implements View.OnClickListener {
    final SettingCustomer owner;

    HelpClickListener(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Each tap starts the help topics as a new activity.
        owner.startActivity(new Intent(owner, HelpMainPage.class));
    }
}
