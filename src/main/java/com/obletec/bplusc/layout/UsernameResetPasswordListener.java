package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** "Reset password" for a user name already registered: the reset by security question opens. */
class UsernameResetPasswordListener implements View.OnClickListener {
    final WLanRegister owner;

    final ReaderDialog dialog;

    UsernameResetPasswordListener(WLanRegister owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(owner, NonMobileUserRetrievePassword.class);
        // The name is read from the field as it is now, trimmed, and passed under the "Username"
        // key.
        intent.putExtra("Username", owner.usernameEdit.getText().toString().trim());
        owner.startActivity(intent);
        // The registration finishes, so going back does not return to it.
        owner.finish();
    }
}
