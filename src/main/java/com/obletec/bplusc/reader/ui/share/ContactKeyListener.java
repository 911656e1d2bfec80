package com.obletec.bplusc.reader.ui.share;

import android.view.KeyEvent;
import android.view.View;

/**
 * "Done" (enter) in the receiver field closes the list of matching contacts.
 */
class ContactKeyListener implements View.OnKeyListener {
    final ShareSMSActivity activity;

    ContactKeyListener(ShareSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of enter is consumed, so the down still reaches the field and other keys
        // pass on.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.searchLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
