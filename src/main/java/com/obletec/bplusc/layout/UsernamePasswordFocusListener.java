package com.obletec.bplusc.layout;

import android.view.View;

/** Entering the password field of the user-name registration: the name is checked if it is not yet. */
class UsernamePasswordFocusListener implements View.OnFocusChangeListener {
    final WLanRegister owner;

    UsernamePasswordFocusListener(WLanRegister owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This fires when focus is gained, and only while the name is NOT_VERIFIED.
        if (hasFocus && owner.usernameVerifyStatus == VerifyState.NOT_VERIFIED) {
            owner.checkUsernameFromForm();
        }
    }
}
