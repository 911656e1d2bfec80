package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of a chapter list request: once logged in again, the list page is
 * requested again.
 */
class RetryRequestCallback implements LoginCallback {
    final BookChapterList chapterList;
    final int action;

    RetryRequestCallback(BookChapterList chapterList, int action) {
        this.chapterList = chapterList;
        this.action = action;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // A failed re-login retries nothing; a successful one reloads the current list page.
        if (loginSuccess) {
            chapterList.reloadChapterList();
        }
    }
}
