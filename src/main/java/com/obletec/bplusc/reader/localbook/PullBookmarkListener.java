package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.PlayControl;

/**
 * A pull down on the local reader's page: adding saves the page as the book's bookmark (the shelf
 * row and the reading history), deleting removes the book's bookmark records (a file's by its
 * path).
 */
class PullBookmarkListener implements PlayControl {

    final LocalBookReader reader;

    PullBookmarkListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean deleteBookmark() {
        reader.deleteBookFromDb();
        return true;
    }

    @Override
    public boolean addBookmark() {
        if (reader.currentPage == null) {
            return false;
        }
        reader.addLocalBookmark();
        return true;
    }
}
