package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * The auto-brightness check box: each tap flips automatic screen brightness.
 */
class CheckClickListener implements View.OnClickListener {
    final ReaderLightSettingView view;

    CheckClickListener(ReaderLightSettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.toggleAutoBrightness();
    }
}
