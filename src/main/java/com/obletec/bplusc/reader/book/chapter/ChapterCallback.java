package com.obletec.bplusc.reader.book.chapter;

/**
 * Receives one page of the chapter list: the result code ("0" ok, null when there was no answer),
 * the page index asked for and the ChapterListRsp.
 */
public interface ChapterCallback {
    /**
     * This is called for failures too, so check resCode before reading data.
     */
    void onChapterListLoaded(String resCode, int pageIndex, Object data, boolean isLoadMore);
}
