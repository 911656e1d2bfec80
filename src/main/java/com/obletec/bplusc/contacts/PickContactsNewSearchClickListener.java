package com.obletec.bplusc.contacts;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A tap on the search box: focuses it and opens the keyboard.
 */
class PickContactsNewSearchClickListener implements View.OnClickListener
{
    final PickContactsNew activity;

    PickContactsNewSearchClickListener(final PickContactsNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Focus comes first because showSoftInput opens the keyboard only for a focused view.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
}
