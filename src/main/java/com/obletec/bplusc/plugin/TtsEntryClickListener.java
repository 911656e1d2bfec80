package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

/**
 * The voices row of the hub: opens the TTS voice page.
 */
class TtsEntryClickListener implements View.OnClickListener {
    final PluginManagement owner;

    TtsEntryClickListener(PluginManagement owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The hub activity is the intent's context, so the voice page opens on top of it.
        owner.startActivity(new Intent(owner, TTSManagement.class));
    }
}
