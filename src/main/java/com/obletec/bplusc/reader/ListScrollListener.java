package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

/**
 * Scrolling the matching contacts hides the soft keyboard.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
    final BindPaymentNumber activity;

    ListScrollListener(BindPaymentNumber activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        View focus = activity.getCurrentFocus();
        // Any scroll start or fling hides the keyboard, but idle does not; without a focused view
        // there is no window token.
        if (scrollState != SCROLL_STATE_IDLE && focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Nothing to do for each scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
