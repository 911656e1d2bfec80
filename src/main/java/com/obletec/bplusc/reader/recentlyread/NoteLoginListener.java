package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginListener;

/**
 * After logging in from the notes page: the notes are loaded again from the first page.
 */
class NoteLoginListener extends LoginListener {
    final MySpaceNoteView view;

    NoteLoginListener(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public void execute() {
        // The whole list is asked for anew, starting at its first page.
        view.reloadFirstPage();
    }
}
