package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the exit hint's vote: once logged in again, the vote is sent again.
 */
class ExitHintErrorCallback implements LoginCallback {
    final ReaderExitHint hint;
    final int type;

    ExitHintErrorCallback(ReaderExitHint hint, int type) {
        this.hint = hint;
        this.type = type;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // Only the vote (69) is sent again. A failed ticket request (15) or a failed login sends
        // nothing.
        if (loginSuccess && type == 69) {
            hint.showProgressDialog();
            hint.voteContent();
        }
    }
}
