package com.obletec.bplusc.reader.book.booknote;

import android.view.View;

/**
 * The Save button of the note edit screen hands off to saveNote.
 */
class SaveClickListener implements View.OnClickListener {
    final BookNoteEditActivity activity;

    SaveClickListener(BookNoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveNote();
    }
}
