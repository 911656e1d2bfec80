package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;
import android.content.Intent;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;

/**
 * After login, opens the note editor on the selected text.
 */
final class NoteLoginCallback extends LoginCallback2 {
    final BookReader reader;

    NoteLoginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        reader.startActivity(new Intent(reader, BookNoteEditActivity.class));
    }
}
