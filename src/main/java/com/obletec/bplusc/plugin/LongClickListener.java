package com.obletec.bplusc.plugin;

import android.view.View;

/**
 * Long press on the plugin page's row: asks to delete the plugin's setup file or to uninstall it.
 */
class LongClickListener implements View.OnLongClickListener {
    final PluginInfo owner;

    LongClickListener(PluginInfo owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        // Uses the page's pluginData, not the view's tag. Type 0 leaves the long press unconsumed.
        int type = DeleteTypes.of(owner.pluginData);
        if (type == 0) {
            return false;
        }
        DeleteTypes.show(owner, type);
        return true;
    }
}
