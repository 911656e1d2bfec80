package com.obletec.bplusc.reader.ui.share;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the share request: once logged in again, the share is requested again.
 */
class RetryCallback implements LoginCallback {
    final ShareResultHandler handler;
    final int what;

    RetryCallback(ShareResultHandler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // Only a successful login for request 115 starts the share again; any other code or a
        // failed login does nothing.
        if (loginSuccess && what == 115) {
            handler.activity.startShare();
        }
    }
}
