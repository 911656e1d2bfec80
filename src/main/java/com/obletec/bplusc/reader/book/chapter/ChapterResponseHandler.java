package com.obletec.bplusc.reader.book.chapter;

/**
 * Passes each loaded page of the chapter list to ChapterListActivity.
 */
class ChapterResponseHandler implements ChapterCallback {
    final ChapterListActivity activity;

    ChapterResponseHandler(ChapterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChapterListLoaded(String resCode, int pageIndex, Object data, boolean isLoadMore) {
        if (activity.context == null) {
            return;
        }
        if (activity.loader != null) {
            activity.hasNext = activity.loader.hasMore();
        }
        activity.onResponse(resCode, pageIndex, data, isLoadMore, true);
    }
}
