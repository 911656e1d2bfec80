package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

/**
 * "Save": the password change is checked and sent.
 */
class SaveClickListener implements View.OnClickListener {
    final WlanModifyPassword owner;

    SaveClickListener(WlanModifyPassword owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The checks and the request are both left to the owner's submitModify.
        owner.submitModify();
    }
}
