package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * Long press on a font: asks to delete its downloaded file (type 1) or to remove the installed
 * font (type 2); FontManagement.onOperationResult does it on the row kept in pendingItem.
 */
class FontItemLongClickListener implements View.OnLongClickListener {
    final FontManagement owner;

    FontItemLongClickListener(FontManagement owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        PluginInfoData data = (PluginInfoData) v.getTag();
        int type = DeleteTypes.of(data);
        // Returning false leaves the long press unconsumed, so nothing opens for type 0.
        if (type == 0) {
            return false;
        }
        // The row is kept before the dialog shows, because onOperationResult acts on pendingItem,
        // not on a view it is given.
        owner.pendingItem = (RelativeLayout) v;
        DeleteTypes.show(owner, type);
        return true;
    }
}
