package com.obletec.bplusc.settings;

import android.os.Handler;
import android.widget.Toast;

import com.norvovik.client.R;
import com.obletec.bplusc.login.LoginCallback2;

/**
 * A login from the settings page failed: says so.
 */
class LoginFailCallback extends LoginCallback2 {
    final SettingCustomer owner;

    LoginFailCallback(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginResult(String statusCode, Handler callbackHandler) {
        // statusCode is not used, so every failure shows the same message.
        Toast.makeText(owner, R.string.login_failed, Toast.LENGTH_SHORT).show();
    }
}
