package com.obletec.bplusc.contacts;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Enter in the search box: closes the keyboard; the list already follows the typed text.
 */
class PickContactsNewSearchKeyListener implements View.OnKeyListener
{
    final PickContactsNew activity;

    PickContactsNewSearchKeyListener(final PickContactsNew activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Other keys go on to the search box as usual.
        if (keyCode != KeyEvent.KEYCODE_ENTER)
        {
            return false;
        }
        // Both the down and the up event of Enter are consumed, so no newline reaches the box, and
        // the keyboard closes once, on up.
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return true;
    }
}
