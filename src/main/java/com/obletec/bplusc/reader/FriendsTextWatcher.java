package com.obletec.bplusc.reader;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The friends field: what is typed is the number the recommendation goes to; typing over a
 * picked contact makes it a typed number again.
 */
class FriendsTextWatcher implements TextWatcher {
    final RecommendBook book;

    FriendsTextWatcher(RecommendBook book) {
        this.book = book;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // For example, a picked "12345" with one character deleted gives "1234", which differs, so
        // it counts as typed. Setting the same text keeps it picked.
        if (book.contactPicked && !text.equals(book.contactNumber)) {
            book.contactPicked = false;
        }
        // contactNumber always follows the field, picked or not.
        book.contactNumber = text;
    }
}
