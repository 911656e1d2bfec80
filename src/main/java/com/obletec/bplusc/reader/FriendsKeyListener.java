package com.obletec.bplusc.reader;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * The friends field takes phone numbers only: digits, "+" and the separators of picked numbers.
 */
class FriendsKeyListener extends NumberKeyListener {
    final RecommendBook book;

    FriendsKeyListener(RecommendBook book) {
        this.book = book;
    }

    @Override
    protected char[] getAcceptedChars() {
        // Any other key, such as letters, "-" or "(", is dropped as it is typed.
        return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', ',', ';', ' ' };
    }

    @Override
    public int getInputType() {
        // TYPE_CLASS_PHONE asks for a phone keypad.
        return InputType.TYPE_CLASS_PHONE;
    }
}
