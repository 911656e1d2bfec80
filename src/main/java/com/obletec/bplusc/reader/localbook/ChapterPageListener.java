package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.widget.PageChangeListener;

/**
 * Shows the page of the chapter list that the seek panel moved to.
 */
class ChapterPageListener implements PageChangeListener {

    final LocalBookChapterList owner;

    ChapterPageListener(LocalBookChapterList owner) {
        this.owner = owner;
    }

    @Override
    public void onPageChanged(int newPage, int oldPage) {
        LocalBookChapterList.goToPage(owner, newPage);
    }
}
