package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a new login, adds the book to the shelf again (the favourite request).
 */
final class ResourceListener implements LoginCallback {
    final BookReader reader;

    ResourceListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSucess) {
        // After a failed login, the shelf request is dropped without notice.
        if (loginSucess) {
            reader.addToBookShelf(true);
        }
    }
}
