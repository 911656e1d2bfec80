package com.obletec.bplusc.reader.book;

/**
 * Told by ReaderProgressView when the user moves through the book: the previous or next chapter
 * button, or the progress bar let go at a percentage of the chapter.
 */
public interface ReaderProgressListener {
    void gotoPrevChapter();

    void gotoNextChapter();

    /**
     * percent is of the current chapter, not of the whole book.
     */
    void gotoProgress(int percent);
}
