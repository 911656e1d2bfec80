package com.obletec.bplusc.settings;

import android.os.Handler;
import android.content.Intent;

import com.obletec.bplusc.reader.ui.UserInfoManagement;
import com.obletec.bplusc.login.LoginCallback2;

/**
 * Login started from the user info row: on success the rows refresh and the account page opens; otherwise the failure is shown.
 */
class LoginSuccessCallback extends LoginCallback2 {
    final SettingCustomer owner;

    LoginSuccessCallback(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler) {
        // "0" means success. The constant comes first, so a null status code takes the failure
        // branch.
        if ("0".equals(statusCode)) {
            // The rows refresh before the account page opens.
            owner.refreshTheme();
            owner.startActivity(new Intent(owner, UserInfoManagement.class));
        } else {
            owner.loginFailCallback.onLoginResult(statusCode, callbackHandler);
        }
    }
}
