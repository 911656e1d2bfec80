package com.obletec.bplusc.reader.recentlyread;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A password field takes no spaces and at most 14 characters (the longest password allowed).
 */
class PasswordWatcher implements TextWatcher {
    final EditText input;

    PasswordWatcher(EditText input) {
        this.input = input;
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
        // Spaces are removed before the cut, so up to 14 non-space characters are kept: "ab cd"
        // becomes "abcd".
        String cleaned = text.replace(" ", "");
        if (cleaned.length() > 14) {
            cleaned = cleaned.substring(0, 14);
        }
        // Replacing the text calls this method again; the second time nothing changes, so this
        // check ends the loop.
        if (!cleaned.equals(text)) {
            s.replace(0, s.length(), cleaned);
        }
    }
}
