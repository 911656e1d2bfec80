package com.obletec.bplusc.reader.ui;

import android.view.View;
import android.content.Intent;

import com.obletec.bplusc.reader.recentlyread.WlanModifyPassword;
/**
 * The "modify password" row.
 */
class PasswordModifyClickListener implements View.OnClickListener {
    final UserInfoManagement owner;

    PasswordModifyClickListener(UserInfoManagement owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The password change screen opens on top, and this screen stays below it.
        owner.startActivity(new Intent(owner, WlanModifyPassword.class));
    }
}
