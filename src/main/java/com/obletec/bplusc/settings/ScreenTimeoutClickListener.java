package com.obletec.bplusc.settings;

import android.view.View;

/**
 * The screen-off timeout row: opens the timeout choices.
 */
class ScreenTimeoutClickListener implements View.OnClickListener {
    final SystemSettingPage owner;

    ScreenTimeoutClickListener(SystemSettingPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The page shows the choices and saves the one picked.
        owner.showScreenProtectDialog();
    }
}
