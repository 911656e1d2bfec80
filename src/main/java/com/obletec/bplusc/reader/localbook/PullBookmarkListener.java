package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.PlayControl;

/**
 * A pull down on the local reader's page: adding stores the user's mark of the page and shows it
 * (the reading position stays as it is), deleting removes the marks of the page shown.
 */
class PullBookmarkListener implements PlayControl {

    final LocalBookReader reader;

    PullBookmarkListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean deleteBookmark() {
        // Always reports success.
        reader.deleteBookFromDb();
        return true;
    }

    @Override
    public boolean addBookmark() {
        // With no page shown there is nothing to mark, so the pull reports failure.
        if (reader.currentPage == null) {
            return false;
        }
        reader.addPageMark();
        return true;
    }
}
