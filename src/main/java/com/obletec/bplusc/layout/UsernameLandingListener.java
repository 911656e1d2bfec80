package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** "Log in" for an account already registered: the registration closes for the login screen. */
class UsernameLandingListener implements View.OnClickListener {
    final WLanRegister owner;

    final ReaderDialog dialog;

    UsernameLandingListener(WLanRegister owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // A login screen that is already running is not started a second time. This screen
        // finishes in either case.
        if (!LoginActivity.isActive) {
            owner.startActivity(new Intent(owner, LoginActivity.class));
        }
        owner.finish();
    }
}
