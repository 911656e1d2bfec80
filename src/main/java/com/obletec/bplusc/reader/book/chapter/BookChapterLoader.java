package com.obletec.bplusc.reader.book.chapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;

import java.util.ArrayList;

/**
 * Fetches the chapter list of one book from the portal, one page of pageSize chapters at a time
 * (start index 1-based: page 2 of 100 asks for chapters 201..300), and hands each page to the
 * ChapterCallback. A page with fewer chapters than asked for is the last one.
 */
public class BookChapterLoader implements ChapterListLoader {
    final Context context;
    final String contentId;
    ChapterCallback callback;
    private ChapterListPresenter presenter = null;
    private final Handler handler = new ChapterPageHandler(this);
    boolean loading = false;
    boolean more = true;
    boolean isLoadMore = false;
    int pageIndex = 0;
    int pageSize = 100;
    ChapterListRsp lastPage = null;

    public BookChapterLoader(Context context, String contentId, ChapterCallback callback) {
        this.context = context;
        this.contentId = contentId;
        this.callback = callback;
    }

    @Override
    public void loadChapterList(boolean isLoadMore, int pageIndex, int pageSize) {
        // The earlier page is cancelled first, so only the latest request can answer.
        cancel();
        this.isLoadMore = isLoadMore;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        // Example: pageIndex 2 with pageSize 100 asks from chapter 201.
        bundle.putInt("start", pageIndex * pageSize + 1);
        bundle.putInt("count", pageSize);
        presenter = new ChapterListPresenter(context, handler);
        // This is set before sending so callers see the loader as busy at once.
        loading = true;
        presenter.sendRequest(bundle);
    }

    /**
     * The answer of the request: status "0" with the ChapterListRsp of the page asked for.
     */
    void onResult(String status, Object data) {
        loading = false;
        if ("0".equals(status)) {
            // A full page is followed by another only while the answer's total says so; an answer
            // without a list ends the paging.
            if (data instanceof ChapterListRsp) {
                // An answer with no list keeps the previous lastPage.
                lastPage = (ChapterListRsp) data;
            }
            // Example: page 1 of 100 returning 100 chapters with a total of 250 gives 200 < 250,
            // so more is true. With a total of 200, more is false.
            more = data instanceof ChapterListRsp && countChapters(lastPage) >= pageSize
                    && (pageIndex + 1) * pageSize < lastPage.getTotalRecordCount();
        }
        // Failures also reach the callback, and then more keeps its old value.
        if (callback != null) {
            callback.onChapterListLoaded(status, pageIndex, data, isLoadMore);
        }
    }

    static int countChapters(ChapterListRsp rsp) {
        int count = 0;
        // Chapters are counted across all volumes of the page. A page with no volumes counts 0.
        ArrayList volumes = rsp.getVolumeList();
        if (volumes != null) {
            for (int i = 0; i < volumes.size(); i++) {
                ArrayList chapters = ((ChapterListRsp_VolumnInfo) volumes.get(i)).getChapterList();
                if (chapters != null) {
                    count += chapters.size();
                }
            }
        }
        return count;
    }

    @Override
    public void cancel() {
        // A queued answer is dropped so a cancelled page never reaches onResult.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        loading = false;
    }

    @Override
    public boolean hasMore() {
        return more;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void release() {
        cancel();
        // After release, a new load still runs, but no callback hears it.
        callback = null;
        lastPage = null;
    }
}
