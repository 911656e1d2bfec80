package com.obletec.bplusc.reader.ui.share;

import android.widget.AbsListView;

/**
 * Scrolling the list hides the soft keyboard.
 */
class SearchListScrollListener implements AbsListView.OnScrollListener {
    final ContactsActivity activity;

    SearchListScrollListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll start, by touch or fling, hides the keyboard; returning to idle leaves it as
        // it is.
        if (scrollState != SCROLL_STATE_IDLE) {
            KeyboardHider.hide(activity);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
