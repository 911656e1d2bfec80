package com.obletec.bplusc.layout;

import android.view.View;

/** The end button of the registration end screen: the screen closes. */
class EndButtonClickListener implements View.OnClickListener {
    final WLanRegisterEnd owner;

    EndButtonClickListener(WLanRegisterEnd owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Ends this activity; nothing is saved or sent first.
        owner.finish();
    }
}
