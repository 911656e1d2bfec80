package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * A note action needed a login: once logged in, the note's panel opens again.
 */
class LoginListener extends LoginCallback2 {
    final ChapterListViewBook chapterListView;

    LoginListener(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void execute() {
        // The note may be gone when the login ends; then nothing reopens.
        if (chapterListView.currentNote != null) {
            chapterListView.showNoteDialog(chapterListView.currentNote);
        }
    }
}
