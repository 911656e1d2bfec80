package com.obletec.bplusc.reader;

import android.view.View;

/**
 * Keeps whether the message field has the focus (its keyboard is hidden on send).
 */
class ProgressSeekBarListener implements View.OnFocusChangeListener {
    final RecommendBook book;

    ProgressSeekBarListener(RecommendBook book) {
        this.book = book;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // True while the message field has the focus, false once it loses it.
        book.sendInfoFlag = hasFocus;
    }
}
