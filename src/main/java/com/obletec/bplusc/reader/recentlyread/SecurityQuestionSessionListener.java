package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error: once logged in again, the answer is submitted again.
 */
class SecurityQuestionSessionListener implements LoginCallback {
    final SecurityQuestionHandler handler;

    SecurityQuestionSessionListener(SecurityQuestionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // If the new login failed, nothing is sent; the answer is resubmitted only after a
        // success.
        if (loginSuccess) {
            handler.activity.submitAnswer();
        }
    }
}
