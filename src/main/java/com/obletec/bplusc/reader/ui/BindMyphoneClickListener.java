package com.obletec.bplusc.reader.ui;

import android.view.View;
import android.content.Intent;

import com.obletec.bplusc.layout.LoginActivity;
/**
 * The "bind my own number" row: the login page, where the user logs in with the phone's own number.
 */
class BindMyphoneClickListener implements View.OnClickListener {
    final UserInfoManagement owner;

    BindMyphoneClickListener(UserInfoManagement owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Started without asking for a result, so this row gets nothing back from the login page.
        owner.startActivity(new Intent(owner, LoginActivity.class));
    }
}
