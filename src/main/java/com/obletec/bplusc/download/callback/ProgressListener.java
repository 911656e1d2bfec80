package com.obletec.bplusc.download.callback;

/**
 * Told what a {@link com.obletec.bplusc.download.BookDownloader} read from a downloaded book.
 */
public interface ProgressListener
{
    /**
     * A chapter was read (a {@link com.obletec.bplusc.localbook.model.ChapterData}, or null when it
     * could not be read). requestID is the type it was asked with: 100 the chapter to show,
     * 101/102 one read ahead.
     */
    void onResult(Object response, int requestID);

    /** Reading progress through the book: chapter progress of total, the chapter just read. */
    void onProgress(int total, int progress, String chapterID);
}
