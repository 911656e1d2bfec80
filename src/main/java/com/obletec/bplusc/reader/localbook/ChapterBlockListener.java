package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.parse.Chapter;

/**
 * Opens the chapter picked in the block in the reader.
 */
class ChapterBlockListener implements ChapterSelectListener {

    final LocalBookChapterList owner;

    ChapterBlockListener(LocalBookChapterList owner) {
        this.owner = owner;
    }

    @Override
    public void onChapterSelected(Chapter chapter) {
        // Opens through LocalBookChapterList's static helper, with this list as its owner.
        LocalBookChapterList.openChapter(owner, chapter);
    }
}
