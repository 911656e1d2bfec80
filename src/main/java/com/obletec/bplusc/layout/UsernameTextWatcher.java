package com.obletec.bplusc.layout;

import android.text.Editable;
import android.text.TextWatcher;

/** The user name changed: it has to be checked again. */
class UsernameTextWatcher implements TextWatcher {
    final WLanRegister owner;

    UsernameTextWatcher(WLanRegister owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit clears the check, even one that restores the same name.
        owner.resetUsernameVerifyStatus();
    }
}
