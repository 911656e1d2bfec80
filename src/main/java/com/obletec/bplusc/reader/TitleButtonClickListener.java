package com.obletec.bplusc.reader;

import android.view.KeyEvent;
import android.view.View;

/**
 * The title bar's back button: like the back key, it asks first when something was typed.
 */
class TitleButtonClickListener implements View.OnClickListener {
    final RecommendBook book;

    TitleButtonClickListener(RecommendBook book) {
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        String friends = book.friendsNumInput.getText().toString();
        // Only the message is trimmed, so a message of spaces alone counts as empty.
        String message = book.sendInfoInput.getText().toString().trim();
        if (friends.length() == 0 && message.length() == 0) {
            book.finish();
        } else {
            // With text typed, the back-key path decides whether to ask before leaving.
            book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }
}
