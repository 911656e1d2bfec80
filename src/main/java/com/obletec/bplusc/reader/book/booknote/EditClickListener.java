package com.obletec.bplusc.reader.book.booknote;

import android.view.View;

import com.obletec.bplusc.login.LoginModel;

/**
 * Closes the dialog and passes the note on; without a valid session the listener is asked to log
 * in first.
 */
class EditClickListener implements View.OnClickListener {
    final BookNoteOperateDialog dialog;

    EditClickListener(BookNoteOperateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog even when no listener is set.
        dialog.dismiss();
        if (dialog.listener == null) {
            return;
        }
        // The note goes along with the login request so the caller can edit it after sign-in.
        if (!LoginModel.hasValidSession()) {
            dialog.listener.onLoginRequired(dialog.note);
        } else {
            dialog.listener.onEditNote(dialog.note);
        }
    }
}
