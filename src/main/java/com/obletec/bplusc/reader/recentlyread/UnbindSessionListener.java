package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the unbind request: once logged in again, it is sent again.
 */
class UnbindSessionListener implements LoginCallback {
    final UnbindResultHandler handler;

    UnbindSessionListener(UnbindResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // If the new login failed, nothing is sent; the unbind request is repeated only after a
        // success.
        if (loginSuccess) {
            handler.owner.startUnbind();
        }
    }
}
