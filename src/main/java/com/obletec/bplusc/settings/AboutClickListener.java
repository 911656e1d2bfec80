package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.help.HelpAbout;

/**
 * The about row: opens the about page (version and update check).
 */
class AboutClickListener implements View.OnClickListener {
    final SettingCustomer owner;

    AboutClickListener(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The owner serves as the context of the intent and also starts it.
        owner.startActivity(new Intent(owner, HelpAbout.class));
    }
}
