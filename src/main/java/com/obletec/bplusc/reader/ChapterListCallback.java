package com.obletec.bplusc.reader;

/**
 * Told by a chapter list which chapters were ticked for download, unticked or already downloaded,
 * and when the selection was cleared.
 */
public interface ChapterListCallback {

    void onTaskSelected(ChapterDownloadInfo chapterInfo);

    void onTaskDeselected(ChapterDownloadInfo chapterInfo);

    void onSelectionCleared();

    void addDownloadedChapter(ChapterDownloadInfo chapterInfo);
}
