package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.widget.PageChangeListener;

/**
 * The chapter list's seek panel: shows the page of the list it was dragged to, or the previous /
 * next page of its buttons.
 */
class ChapterPageListener implements PageChangeListener {

    final LocalBookChapterList owner;

    ChapterPageListener(LocalBookChapterList owner) {
        this.owner = owner;
    }

    @Override
    public void gotoPage(int toPage, int itemIndex) {
        // itemIndex is not used. Only the page number moves the list.
        LocalBookChapterList.goToPage(owner, toPage);
    }

    @Override
    public void gotoPrevChapter() {
        // Here "chapter" buttons move the list by one page.
        owner.previousPage();
    }

    @Override
    public void gotoNextChapter() {
        owner.nextPage();
    }
}
