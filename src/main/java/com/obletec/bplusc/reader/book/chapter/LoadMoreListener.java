package com.obletec.bplusc.reader.book.chapter;

/**
 * Told by XListView when its footer asks for the next page or its header is released.
 */
public interface LoadMoreListener {
    void onRefresh();

    void onLoadMore2();

    /** The header was pulled past its trigger height and released (pull refresh). */
    default void onHeaderReset() {
    }
}
