package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.util.StringUtils;

/** Leaving the phone number field: a number not checked yet is checked on the server. */
class PhoneFocusListener implements View.OnFocusChangeListener {
    final WLanRegister owner;

    PhoneFocusListener(WLanRegister owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This runs only when focus leaves the field. startPhoneVerify takes no argument, so
        // phoneNumber is set first, trimmed and normalized.
        if (!hasFocus && owner.phoneVerifyStatus == VerifyState.NOT_VERIFIED) {
            owner.phoneNumber = StringUtils.normalize(owner.phoneEdit.getText().toString().trim());
            owner.startPhoneVerify();
        }
    }
}
