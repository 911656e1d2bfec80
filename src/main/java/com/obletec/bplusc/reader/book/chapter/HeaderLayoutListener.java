package com.obletec.bplusc.reader.book.chapter;

import android.view.ViewTreeObserver;

/**
 * Once the header is laid out, its content height becomes the pull-refresh trigger height.
 */
class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final XListView listView;

    HeaderLayoutListener(XListView listView) {
        this.listView = listView;
    }

    @Override
    public void onGlobalLayout() {
        listView.headerTriggerHeight = listView.headerContent.getHeight();
        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
