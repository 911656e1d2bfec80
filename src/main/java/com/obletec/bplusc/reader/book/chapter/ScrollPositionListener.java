package com.obletec.bplusc.reader.book.chapter;

import android.widget.AbsListView;

/**
 * A scroll listener of XListView that is also told while the header or footer is pulled.
 */
public interface ScrollPositionListener extends AbsListView.OnScrollListener {
    void onPullScrolling(XListView listView);
}
