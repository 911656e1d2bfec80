package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/** After the session error of the new password request, it is sent again, once, when logged in. */
class SessionErrorCallback implements LoginCallback {
    final SetPassword owner;

    SessionErrorCallback(SetPassword owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            // resent is set before submit, so the repeated request runs with the flag already on.
            owner.resent = true;
            owner.submit();
        }
    }
}
