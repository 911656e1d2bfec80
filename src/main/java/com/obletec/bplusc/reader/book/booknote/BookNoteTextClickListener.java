package com.obletec.bplusc.reader.book.booknote;

import android.view.View;

import com.obletec.bplusc.login.LoginModel;

/**
 * A tap on the note text closes the bubble and opens the note for editing (after a login when
 * there is no valid session).
 */
class BookNoteTextClickListener implements View.OnClickListener {
    final BookNoteTextDialog dialog;

    BookNoteTextClickListener(BookNoteTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The bubble is dismissed first, so it closes even when there is no listener or note.
        dialog.dismiss();
        if (dialog.chapterListener == null || dialog.bookNote == null) {
            return;
        }
        // Without a session the note goes to the login path and is not opened for editing.
        if (!LoginModel.hasValidSession()) {
            dialog.chapterListener.onLoginRequired(dialog.bookNote);
        } else {
            dialog.chapterListener.onEditNote(dialog.bookNote);
        }
    }
}
