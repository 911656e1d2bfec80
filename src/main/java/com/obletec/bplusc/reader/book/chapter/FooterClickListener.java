package com.obletec.bplusc.reader.book.chapter;

import android.view.View;

/**
 * A tap on the footer loads the next page, unless a load is running.
 */
class FooterClickListener implements View.OnClickListener {
    final XListView listView;

    FooterClickListener(XListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (!listView.isLoadingMore) {
            listView.startLoadMore();
        }
    }
}
