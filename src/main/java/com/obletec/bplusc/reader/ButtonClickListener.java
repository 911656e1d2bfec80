package com.obletec.bplusc.reader;

import android.view.View;

/**
 * Keeps whether the friends field has the focus (its keyboard is hidden on send).
 */
class ButtonClickListener implements View.OnFocusChangeListener {
    final RecommendBook book;

    ButtonClickListener(RecommendBook book) {
        this.book = book;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // friendsFlag follows the focus both ways. Only gaining focus moves the cursor to the end.
        book.friendsFlag = hasFocus;
        if (hasFocus) {
            book.moveCursorToEnd();
        }
    }
}
