package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

/**
 * The fonts row of the hub: opens the font page.
 */
class FontEntryClickListener implements View.OnClickListener {
    final PluginManagement owner;

    FontEntryClickListener(PluginManagement owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The hub activity is the Intent's context. FontManagement must be declared in the
        // manifest.
        owner.startActivity(new Intent(owner, FontManagement.class));
    }
}
