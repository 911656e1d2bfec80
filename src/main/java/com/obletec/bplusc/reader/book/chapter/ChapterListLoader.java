package com.obletec.bplusc.reader.book.chapter;

/**
 * Loads the chapter list of one book page by page.
 */
public interface ChapterListLoader {
    void loadChapterList(boolean isLoadMore, int pageIndex, int pageSize);

    void cancel();

    boolean hasMore();

    boolean isLoading();

    void release();
}
