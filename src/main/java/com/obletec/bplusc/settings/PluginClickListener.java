package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.PluginManagement;

/**
 * The plugins row: opens the plugin hub; the "new plugin" badge is cleared once seen.
 */
class PluginClickListener implements View.OnClickListener {
    final SettingCustomer owner;

    PluginClickListener(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Hidden before the hub opens, so the badge is already gone when the user comes back.
        owner.pluginNewIcon.setVisibility(View.GONE);
        owner.startActivity(new Intent(owner, PluginManagement.class));
    }
}
