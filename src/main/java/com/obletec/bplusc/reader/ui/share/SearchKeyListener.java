package com.obletec.bplusc.reader.ui.share;

import android.view.KeyEvent;
import android.view.View;

/**
 * "Done" (enter) in the picker's search field hides the soft keyboard.
 */
class SearchKeyListener implements View.OnKeyListener {
    final ContactsActivity activity;

    SearchKeyListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key's release counts, so one press hides the keyboard once; true consumes it,
        // other keys pass on.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            KeyboardHider.hide(activity);
            return true;
        }
        return false;
    }
}
