package com.obletec.bplusc.reader.ui.share;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the contact picker's queries: once logged in again, the reader-user
 * query of the contacts is sent again.
 */
class SessionErrorListener implements LoginCallback {
    final ShareMessageHandler handler;
    final int cmd;

    SessionErrorListener(ShareMessageHandler handler, int cmd) {
        this.handler = handler;
        this.cmd = cmd;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // Only commands 110 and 29 re-run the contact status query after a successful login; other
        // codes or a failed login do nothing.
        if (loginSuccess && (cmd == 110 || cmd == 29)) {
            handler.activity.queryContactStatus();
        }
    }
}
