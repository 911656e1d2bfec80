package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Logged in for the bookmarks tab: the reader's bookmarks are shown.
 */
class BookmarkLoginListener extends LoginCallback2 {
    final BookmarkTabClickListener tabListener;

    BookmarkLoginListener(BookmarkTabClickListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void execute() {
        // The list view is reached through the tab listener given at construction.
        tabListener.chapterListView.refreshBookmarks();
    }
}
