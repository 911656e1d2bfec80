package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginListener;

/**
 * A note action needed a login: once logged in, the note's panel opens again so the user can go
 * on with it.
 */
class NoteReloginListener extends LoginListener {
    final MySpaceNoteView view;

    NoteReloginListener(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public void execute() {
        // With no note chosen there is no panel to reopen, and nothing happens.
        if (view.currentNote != null) {
            view.showNoteDialog(view.currentNote);
        }
    }
}
