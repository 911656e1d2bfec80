package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/** After the session error of the user-name check, the name is checked again once logged in again. */
class VerifyResendCallback implements LoginCallback {
    final WLanVerifyHandler owner;

    VerifyResendCallback(WLanVerifyHandler owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            // checkedUsername is cleared before the check, so the earlier value does not carry
            // into the new one.
            owner.activity.checkedUsername = null;
            owner.activity.checkUsernameFromForm();
        }
    }
}
