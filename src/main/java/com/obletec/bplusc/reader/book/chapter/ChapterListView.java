package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.ChapterLoadCallback;

/**
 * A paged chapter list shown by ChapterListActivity.
 */
public interface ChapterListView {
    void updateFooter(int state);

    void onShow();

    void setData(ChapterListRsp data, boolean hasNext, boolean isComplete, boolean hasPrevious);

    void setBookInfo(String contentType, String contentId, String thumbnailURL, String authorName,
            String bookName);

    boolean isAtTop();

    boolean scrollToChapter(String chapterTitle);

    void notifyDataChanged();

    void setLoadCallback(ChapterLoadCallback callback);

    void release();

    boolean canLoadMore();

    void resetAdapter();
}
