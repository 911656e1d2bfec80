package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login, asks the server for the book's bookmarks again.
 */
final class BookMarkSessionErrorListener implements LoginCallback {
    final BookReader reader;

    BookMarkSessionErrorListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSucess) {
        // A failed login sends nothing; each successful login asks for the bookmarks once.
        if (loginSucess) {
            reader.sendGetContentBookMarkRequest();
        }
    }
}
