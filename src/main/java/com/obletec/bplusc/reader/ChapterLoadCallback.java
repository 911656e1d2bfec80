package com.obletec.bplusc.reader;

/**
 * Asked by a chapter list for the next or previous page of chapters, and given the answers of the
 * chapter, bookmark and note requests (handleResult returns false when it dropped the answer).
 */
public interface ChapterLoadCallback {

    void loadNextPage();

    void loadPreviousPage();

    boolean handleResult(String errorCode, int status, Object data);
}
