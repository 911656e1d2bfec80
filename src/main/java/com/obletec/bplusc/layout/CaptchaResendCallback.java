package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/** After the session error of the picture code request, a new picture is asked for once logged in again. */
class CaptchaResendCallback implements LoginCallback {
    final WLanCaptchaHandler owner;

    CaptchaResendCallback(WLanCaptchaHandler owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // After a failed login, no new picture request goes out.
        if (loginSuccess) {
            owner.activity.requestRegisterType();
        }
    }
}
