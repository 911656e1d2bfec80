package com.obletec.bplusc.gexin;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After the session-error login while sending the push client id: starts the push SDK again.
 */
class UpdateCallbackCancel implements LoginCallback {
    final GexinManager owner;

    UpdateCallbackCancel(GexinManager owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean isLogin) {
        // A failed login does nothing, and the SDK stays unstarted.
        if (isLogin) {
            owner.startSdk();
        }
    }
}
