package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback;

/** After the session error of the security question request, it is sent again once logged in. */
class RetrievePasswordErrorCallback implements LoginCallback {
    final NonMobileUserRetrievePassword owner;

    RetrievePasswordErrorCallback(NonMobileUserRetrievePassword owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // After a failed login the request is not sent again.
        if (loginSuccess) {
            owner.submitUserName();
        }
    }
}
