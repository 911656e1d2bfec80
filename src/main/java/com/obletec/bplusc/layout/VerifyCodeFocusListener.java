package com.obletec.bplusc.layout;

import android.view.View;

/** Entering the picture code field: the user name is checked if it is not yet. */
class VerifyCodeFocusListener implements View.OnFocusChangeListener {
    final WLanRegister owner;

    VerifyCodeFocusListener(WLanRegister owner) {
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
