package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login, adds the bookmark of the current page again.
 */
final class BookmarkListener implements LoginCallback {
    final BookReader reader;

    BookmarkListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSucess) {
        if (loginSucess) {
            reader.addCurrentBookMark();
        }
    }
}
