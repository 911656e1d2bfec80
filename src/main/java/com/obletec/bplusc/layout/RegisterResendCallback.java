package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/** After the session error of the user-name registration, it is sent again once logged in again. */
class RegisterResendCallback implements LoginCallback {
    final WLanRegisterHandler owner;

    RegisterResendCallback(WLanRegisterHandler owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // The request is sent again through the handler's activity. After a failed login nothing
        // is sent.
        if (loginSuccess) {
            owner.activity.submitUsernameRegister();
        }
    }
}
