package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.UserInfoManagement;

/**
 * The user info row: opens the account page, after a login when there is no session.
 */
class UserInfoClickListener implements View.OnClickListener {
    final SettingCustomer owner;

    UserInfoClickListener(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Checked at click time; without a session, LoginSuccessCallback opens the account page
        // once the login returns "0".
        if (LoginModel.hasValidSession()) {
            owner.startActivity(new Intent(owner, UserInfoManagement.class));
        } else {
            LoginHelper.login(owner, LoginHelper.getLoginOption(), owner.loginSuccessCallback);
        }
    }
}
