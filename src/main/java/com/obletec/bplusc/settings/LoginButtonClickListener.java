package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;

/**
 * The login/logout button: logs in or out; the page refreshes when it is done.
 */
class LoginButtonClickListener implements View.OnClickListener {
    final SettingCustomer owner;

    LoginButtonClickListener(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The callback depends on whether a session exists at click time: the logout callback with
        // one, the account change callback without.
        LoginHelper.login(owner, LoginHelper.getLoginOption(),
                LoginModel.hasValidSession() ? owner.logoutCallback : owner.accountChangeCallback);
    }
}
