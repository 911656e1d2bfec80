package com.obletec.bplusc.settings;

import android.os.Handler;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Logout from the settings page finished: the login button and rows refresh.
 */
class LogoutCallback extends LoginCallback2 {
    final SettingCustomer owner;

    LogoutCallback(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler) {
        // The status code is ignored, so the page refreshes whatever the result.
        owner.refreshTheme();
    }
}
