package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After login, adds the book to the shelf (and the cloud shelf).
 */
final class ShelfLoginCallback extends LoginCallback2 {
    final BookReader reader;

    ShelfLoginCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        // Unlike ResourceListener, there is no login result to check here.
        reader.addToBookShelf(true);
    }
}
