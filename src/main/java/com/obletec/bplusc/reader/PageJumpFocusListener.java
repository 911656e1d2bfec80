package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The page field takes the focus: the number keyboard opens.
 */
class PageJumpFocusListener implements View.OnFocusChangeListener {
    final PageJumpDialog owner;

    PageJumpFocusListener(PageJumpDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only on gaining focus; losing focus does not hide the keyboard.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The service can be unavailable; then nothing opens.
            if (imm != null) {
                // An implicit request, not forced, so the system may decline it.
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
