package com.obletec.bplusc.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * Long press on a voice: asks to delete its downloaded file or to remove the voice;
 * TTSManagement.onOperationResult does it on the row kept in currentItem.
 */
class TtsItemLongClickListener implements View.OnLongClickListener {
    final TTSManagement owner;

    TtsItemLongClickListener(TTSManagement owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        int type = DeleteTypes.of((PluginInfoData) v.getTag());
        // Type 0 means no delete choice; returning false leaves the long press unconsumed.
        if (type == 0) {
            return false;
        }
        // Kept before the dialog opens, because the choice is carried out later on this row.
        owner.currentItem = (RelativeLayout) v;
        DeleteTypes.show(owner, type);
        return true;
    }
}
