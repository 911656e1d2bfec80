package com.obletec.bplusc.login;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the login loading dialog marks the loading cancelled: the progress then runs out fast
 * and the dialog reports and closes (LoadingProgressCallback).
 */
class LoadingDialogKeyListener implements DialogInterface.OnKeyListener {
    final LoadingDialogFragment owner;

    LoadingDialogKeyListener(LoadingDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key release cancels, so one press acts once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            owner.setCancelled(true);
            return true;
        }
        // Back is consumed on key down too, so the dialog does not close by itself. Other keys go
        // on.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
