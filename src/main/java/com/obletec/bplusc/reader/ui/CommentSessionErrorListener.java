package com.obletec.bplusc.reader.ui;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the comment screen: once logged in again, the comment is sent again.
 */
class CommentSessionErrorListener implements LoginCallback {
    final CommentIssueHandler handler;

    CommentSessionErrorListener(CommentIssueHandler handler) {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            // The loading view shows before the comment goes out again; a failed login sends
            // nothing.
            handler.issue.showLoading();
            handler.issue.submit();
        }
    }
}
