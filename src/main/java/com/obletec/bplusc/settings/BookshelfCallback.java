package com.obletec.bplusc.settings;

import com.obletec.bplusc.bookshelf.BookshelfListener;

/**
 * Told when the login started from the system settings page finished: the settings request is
 * sent again with the new session.
 */
class BookshelfCallback implements BookshelfListener {
    final SystemSettingPage owner;

    BookshelfCallback(SystemSettingPage owner) {
        this.owner = owner;
    }

    @Override
    public void refresh() {
        // The settings request is sent again, now carrying the session the finished login
        // produced.
        owner.sendSettingRequest();
    }
}
