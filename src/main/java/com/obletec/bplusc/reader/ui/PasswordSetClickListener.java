package com.obletec.bplusc.reader.ui;

import android.view.View;
import android.content.Intent;

import com.obletec.bplusc.layout.SetPassword;
/**
 * The "set password" row.
 */
class PasswordSetClickListener implements View.OnClickListener {
    final UserInfoManagement owner;

    PasswordSetClickListener(UserInfoManagement owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The password setting screen opens on top, and this screen stays below it.
        owner.startActivity(new Intent(owner, SetPassword.class));
    }
}
