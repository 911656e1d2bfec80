package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error of the notes page: once logged in again, the notes are requested again
 * (a failed delete, 90, reloads the list too, so the user sees what is left).
 */
class RetryListener implements LoginCallback {
    final MySpaceNoteView view;
    final int funcID;

    RetryListener(MySpaceNoteView view, int funcID) {
        this.view = view;
        this.funcID = funcID;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // After a failed login nothing is requested again.
        if (!loginSuccess) {
            return;
        }
        // Only an interrupted load of a later page resumes at that page; every other case, a
        // delete included, starts over at the first page.
        if (funcID == 96 && view.pendingLoad && !view.firstPageMode) {
            // pageIndex was stepped back on the error, so this asks for the same page again.
            view.pageIndex++;
            view.requestNotes();
        } else {
            view.reloadFirstPage();
        }
    }
}
