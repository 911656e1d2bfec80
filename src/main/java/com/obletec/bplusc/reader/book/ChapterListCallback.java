package com.obletec.bplusc.reader.book;

/**
 * Progress panel: a seek-bar position opens that share of the chapter, the two buttons open the
 * previous or next chapter at its first page.
 */
final class ChapterListCallback implements ReaderProgressListener {
    final BookReader reader;

    ChapterListCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void gotoProgress(int percent) {
        reader.seekToPercent(percent);
    }

    @Override
    public void gotoPrevChapter() {
        // Reset first so that the previous chapter opens at its first page, not at the old offset.
        reader.chapterOffset = 0;
        reader.goPreviousPage();
    }

    @Override
    public void gotoNextChapter() {
        reader.gotoNextChapter();
    }
}
