package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login, sends the bookmarks the portal has not taken (those it refused) once more.
 */
final class BookmarkListener implements LoginCallback {
    final BookReader reader;

    BookmarkListener(BookReader reader) {
        this.reader = reader;
    }

    /**
     * A failed login sends nothing; the refused bookmarks wait for the next successful login.
     */
    @Override
    public void resendRequest(boolean loginSucess) {
        if (loginSucess) {
            reader.syncBookMarks();
        }
    }
}
