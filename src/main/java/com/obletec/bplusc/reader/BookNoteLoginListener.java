package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Logged in for the notes tab: the book's notes are loaded (page 1).
 */
class BookNoteLoginListener extends LoginCallback2 {
    final BookNoteTabClickListener tabListener;

    BookNoteLoginListener(BookNoteTabClickListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void execute() {
        // The list view is reached through the tab listener given at construction.
        tabListener.chapterListView.login();
    }
}
