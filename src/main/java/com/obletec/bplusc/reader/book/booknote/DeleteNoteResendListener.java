package com.obletec.bplusc.reader.book.booknote;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a session error on a delete, this sends the delete again once login succeeds; otherwise
 * it drops the note with the failed status and goes on with the next one.
 */
class DeleteNoteResendListener implements LoginCallback {
    final BookNoteEditActivity activity;
    final String status;

    DeleteNoteResendListener(BookNoteEditActivity activity, String status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void resendRequest(boolean login) {
        if (login) {
            // Notes to be replaced are deleted before the new one is added. When
            // deleteExistingNote starts nothing, the add is sent.
            if (!activity.deleteExistingNote()) {
                activity.sendAddNoteRequest();
            }
        } else {
            // The failed status travels with the dropped note so the screen can report it.
            activity.removeNoteAndContinue(status);
        }
    }
}
