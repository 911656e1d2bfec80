package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the password change: once logged in again, it is sent again.
 */
class ModifyPasswordSessionListener implements LoginCallback {
    final ModifyPasswordHandler handler;

    ModifyPasswordSessionListener(ModifyPasswordHandler handler) {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // A failed login sends nothing, so the change waits for the user to submit again.
        if (loginSuccess) {
            handler.owner.submitModify();
        }
    }
}
