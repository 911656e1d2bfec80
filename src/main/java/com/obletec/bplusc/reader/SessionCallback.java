/*
 * Login callback for RecommendBook: after a successful re-login it shows the progress indicator
 * and sends the request again; a failed login does nothing.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the recommendation: once logged in again, it is sent again.
 */
class SessionCallback implements LoginCallback {
    final RecommendBook book;

    SessionCallback(RecommendBook book) {
        this.book = book;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            book.showProgress();
            book.sendRequest();
        }
    }
}
