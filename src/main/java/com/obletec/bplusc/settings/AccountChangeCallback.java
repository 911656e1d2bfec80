package com.obletec.bplusc.settings;

import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Login from the settings page's login button finished: on success the rows refresh, otherwise the failure is shown.
 */
class AccountChangeCallback extends LoginCallback2 {
    final SettingCustomer owner;

    AccountChangeCallback(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler) {
        // "0" is success; any other status, null included, goes to the page's login-failure
        // callback with the same handler.
        if ("0".equals(statusCode)) {
            owner.refreshTheme();
        } else {
            owner.loginFailCallback.onLoginResult(statusCode, callbackHandler);
        }
    }
}
