package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * The title bar's back button: like the back key, it asks first when something was typed.
 */
class TitleButtonListener implements View.OnClickListener {
    final PresentBook owner;

    TitleButtonListener(PresentBook owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Typed input gets a confirm dialog so one tap cannot lose it, and an empty screen just
        // closes.
        if (owner.hasInput()) {
            owner.showExitDialog();
        } else {
            owner.finish();
        }
    }
}
