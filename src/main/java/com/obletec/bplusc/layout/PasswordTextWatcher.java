package com.obletec.bplusc.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing the password of the user-name registration: the user name above is complete, so it is
 * checked on the server if that has not happened yet.
 */
class PasswordTextWatcher implements TextWatcher {
    final WLanRegister owner;

    PasswordTextWatcher(WLanRegister owner) {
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
        // A check starts only while the name is NOT_VERIFIED. Emptying the password field starts
        // none.
        if (s.length() > 0 && owner.usernameVerifyStatus == VerifyState.NOT_VERIFIED) {
            owner.checkUsernameFromForm();
        }
    }
}
