package com.obletec.bplusc.plugin;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * A plugin row of the hub: opens the plugin's own page with its id and state.
 */
class PluginItemClickListener implements View.OnClickListener {
    final PluginManagement owner;

    PluginItemClickListener(PluginManagement owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PluginInfoData data = (PluginInfoData) v.getTag();
        // A row without plugin data does nothing.
        if (data == null) {
            return;
        }
        // Kept on the hub before the page opens.
        owner.selectedPlugin = data;
        Intent intent = new Intent(owner, PluginInfo.class);
        intent.putExtra("PLUGIN_ID_TAG", data.pluginId);
        // The status goes as an ordinal, so reordering PluginStatus changes what the page reads.
        intent.putExtra("PLUGINSTATUS", data.status.ordinal());
        owner.startActivity(intent);
    }
}
