package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;

import com.obletec.bplusc.download.BookDownloader;

/**
 * Chapter list loader of the reader's catalogue: it starts fetching the first page when created,
 * then pages on with loadNextPage. The last page fetched is kept for getChapterList.
 */
public class ChapterLoader extends BookChapterLoader {
    private boolean loaded = false;

    public ChapterLoader(Context context, String contentId, ChapterCallback callback) {
        super(context, contentId, callback);
        loadChapterList(false, 0, pageSize);
    }

    /**
     * The variant used for books that are also downloaded; the list itself is fetched the same way.
     */
    public ChapterLoader(Context context, String contentId, BookDownloader downloader,
            ChapterCallback callback) {
        this(context, contentId, callback);
    }

    @Override
    void onResult(String status, Object data) {
        if ("0".equals(status)) {
            loaded = true;
        }
        super.onResult(status, data);
    }

    public void loadNextPage(boolean isLoadMore) {
        if (!loading && more) {
            loadChapterList(isLoadMore, pageIndex + 1, pageSize);
        }
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isAllLoaded() {
        return loaded && !more;
    }

    public Object getChapterList() {
        return lastPage;
    }
}
