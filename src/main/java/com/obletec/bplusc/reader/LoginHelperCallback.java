package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.book.BookReader;

/**
 * Logged in for the notes tab: the reader loads the book's notes, and they reach the list through refreshBookNotes.
 */
class LoginHelperCallback extends LoginCallback2 {
    final ChapterListViewBook chapterListView;

    LoginHelperCallback(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void execute() {
        // With no reader open no notes will arrive, so the loading indicator is hidden here
        // instead.
        if (BookReader.getInstance() != null) {
            BookReader.getInstance().loadBookNotes();
        } else {
            chapterListView.hideLoading();
        }
    }

    @Override
    public void onCancel() {
        // The login was abandoned, so no notes will come.
        chapterListView.hideLoading();
    }
}
