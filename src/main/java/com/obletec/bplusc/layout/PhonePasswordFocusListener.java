package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.util.StringUtils;

/** Entering the password field of the phone registration: the number is checked if it is not yet. */
class PhonePasswordFocusListener implements View.OnFocusChangeListener {
    final WLanRegister owner;

    PhonePasswordFocusListener(WLanRegister owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This is the counterpart of PhoneFocusListener and fires when focus is gained.
        // phoneNumber is still set before startPhoneVerify.
        if (hasFocus && owner.phoneVerifyStatus == VerifyState.NOT_VERIFIED) {
            owner.phoneNumber = StringUtils.normalize(owner.phoneEdit.getText().toString().trim());
            owner.startPhoneVerify();
        }
    }
}
