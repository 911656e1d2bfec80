package com.obletec.bplusc.reader;

import android.view.KeyEvent;
import android.view.View;

/**
 * Delete on a picked contact removes the whole number at once.
 */
class FriendsOnKeyListener implements View.OnKeyListener {
    final RecommendBook book;

    FriendsOnKeyListener(RecommendBook book) {
        this.book = book;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down counts, so one press clears once. Typed numbers still delete one character
        // as usual.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && book.contactPicked) {
            book.contactPicked = false;
            book.contactNumber = "";
            book.friendsNumInput.setText("");
            // Consumed, so the field does not also delete a character itself.
            return true;
        }
        return false;
    }
}
